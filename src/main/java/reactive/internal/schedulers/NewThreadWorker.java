package reactive.internal.schedulers;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import reactive.Scheduler;
import reactive.disposables.Disposable;
import reactive.internal.disposables.EmptyDisposable;

/**
 * A worker that runs its tasks on one thread of its own. Once shut down it refuses new tasks.
 */
public class NewThreadWorker extends Scheduler.Worker {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "NewThreadWorker");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit) {
        try {
            Future<?> future = executor.schedule(run, Math.max(delay, 0L), unit);
            return () -> future.cancel(false);
        } catch (RejectedExecutionException ex) {
            return EmptyDisposable.INSTANCE;
        }
    }

    /**
     * Refuses new tasks but lets the running one finish.
     */
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public void dispose() {
        executor.shutdownNow();
    }
}
