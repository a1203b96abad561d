package reactive;

import java.util.concurrent.TimeUnit;

import reactive.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import reactive.internal.disposables.EmptyDisposable;
import reactive.internal.disposables.SequentialDisposable;
import reactive.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class Scheduler {
    public abstract Worker createWorker();


    /**
     * Runs once with zero delay on a freshly created worker.
     */
    public Disposable scheduleDirect(Runnable run) {
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }


    /**
     * Each call makes its own worker, which ScheduledRunnable disposes after the single run.
     */
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        final Worker w = createWorker();

        final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        w.scheduleDelayed(sr, delay, unit);

        return sr;
    }


    public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {
        final Worker w = createWorker();

        final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        CancellableRunnable periodic = new CancellableRunnable(decoratedRun, w);

        Disposable first = w.schedulePeriodically(periodic, initialDelay, period, unit);
        // A worker that refused the task returns EmptyDisposable, and that is passed back
        // unchanged.
        if (first == EmptyDisposable.INSTANCE) {
            return first;
        }

        return periodic;
    }

    /**
     * The default is 15 minutes, and the system property rx2.scheduler.drift-tolerance can
     * override it.
     */
    final static long driftToleranceNanos = TimeUnit.MINUTES.toNanos(
            Long.getLong("rx2.scheduler.drift-tolerance", 15));


    static class CancellableRunnable implements Runnable, Disposable {
        final Runnable delegate;
        final Worker worker;

        volatile boolean disposed;

        CancellableRunnable(Runnable delegate, Worker worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Once disposed, any remaining periodic runs return without calling the delegate.
            if (disposed) {
                return;
            }
            try {
                delegate.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Disposing the worker stops further periods before the error propagates.
                worker.dispose();
                throw ExceptionHelper.wrapOrThrow(ex);
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            worker.dispose();
        }
    }


    static final class ScheduledRunnable implements Runnable, Disposable {

        final Runnable task;
        final Worker worker;

        /**
         * Holds the executing thread so dispose can tell a self-dispose from an outside one.
         */
        Thread runner;

        ScheduledRunnable(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void run() {
            runner = Thread.currentThread();
            try {
                task.run();
            } finally {
                // Runs in finally so the one-shot worker is released even when the task throws.
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // a thread worker disposing itself from its own thread only shuts down
            if (runner == Thread.currentThread() && worker instanceof NewThreadWorker) {
                ((NewThreadWorker)worker).shutdown();
                return;
            }

            worker.dispose();
        }
    }


    public static abstract class Worker implements Disposable {
        /**
         * Wall-clock based, so nanosecond values have only millisecond resolution.
         */
        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public Disposable schedule(Runnable run) {
            return scheduleDelayed(run, 0L, TimeUnit.NANOSECONDS);
        }


        public abstract Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit);

        public Disposable schedulePeriodically(Runnable run, final long initialDelay, final long period, final TimeUnit unit) {
            final SequentialDisposable first = new SequentialDisposable();

            // sd wraps first, so disposing sd before first is filled still cancels the initial
            // task.
            final SequentialDisposable sd = new SequentialDisposable(first);

            final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

            final long periodInNanos = unit.toNanos(period);
            final long firstNowNanos = now(TimeUnit.NANOSECONDS);
            final long startInNanos = firstNowNanos + unit.toNanos(initialDelay);

            final Disposable d = scheduleDelayed(
                    new PeriodicTask(startInNanos, decoratedRun, firstNowNanos, sd, periodInNanos),
                    initialDelay,
                    unit);

            if (d == EmptyDisposable.INSTANCE) {
                return d;
            }

            // After the first run, PeriodicTask replaces this with each next scheduled period.
            first.replace(d);

            return sd;
        }

        final class PeriodicTask implements Runnable {
            final Runnable task;
            final SequentialDisposable sequential;
            final long periodInNanos;

            long count;
            long lastTime;
            long nextTime;

            PeriodicTask(long firstStartInNanos, Runnable task, long firstNowNanos,
                         SequentialDisposable s, long periodInNanos) {
                this.task = task;
                this.sequential = s;
                this.periodInNanos = periodInNanos;

                this.lastTime = firstNowNanos;
                this.nextTime = firstStartInNanos;
            }

            @Override
            public void run() {
                task.run();

                if (!sequential.isDisposed()) {

                    long nextTick;
                    long nowNanos = now(TimeUnit.NANOSECONDS);

                    // keep the fixed rate unless the clock moved beyond the drift tolerance
                    if (nowNanos + driftToleranceNanos >= lastTime
                            && nowNanos < lastTime + periodInNanos + driftToleranceNanos) {
                        // Ticks stay anchored to the start regardless of run time. With a start of
                        // 100 and a period of 10, ticks fall at 110, 120, 130.
                        nextTick = nextTime + (++count * periodInNanos);
                    } else {
                        // The clock jumped, so the next tick is rebased to now plus period. With
                        // now at 500, a period of 10 and count 3, nextTick is 510 and nextTime is
                        // 480, so the next tick is 480 + 4×10 = 520.
                        long result = nowNanos + periodInNanos;
                        nextTick = result;
                        nextTime = result - (++count * periodInNanos);
                    }
                    lastTime = nowNanos;

                    // This goes negative when a run overruns its slot.
                    long delay = nextTick - nowNanos;

                    sequential.replace(scheduleDelayed(this, delay, TimeUnit.NANOSECONDS));
                }
            }
        }
    }
}
