package reactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import reactive.disposables.Disposable;
import reactive.internal.schedulers.NewThreadWorker;

public class SchedulerTest {
    final Scheduler scheduler = new Scheduler() {
        @Override
        public Worker createWorker() {
            return new NewThreadWorker();
        }
    };

    @Test
    public void runsTasksOnceAfterADelayPeriodicallyOrNever() throws Exception {
        AtomicInteger once = new AtomicInteger();
        AtomicInteger periodic = new AtomicInteger();
        AtomicInteger cancelled = new AtomicInteger();

        scheduler.schedule(once::incrementAndGet, 50, TimeUnit.MILLISECONDS);
        Disposable repeating = scheduler.schedulePeriodically(periodic::incrementAndGet, 0, 20, TimeUnit.MILLISECONDS);
        scheduler.schedule(cancelled::incrementAndGet, 100, TimeUnit.MILLISECONDS).dispose();
        Thread.sleep(300);
        repeating.dispose();
        Thread.sleep(50);
        int runs = periodic.get();
        Thread.sleep(150);

        assertEquals(1, once.get());
        assertTrue("ran " + runs + " times", runs >= 5);
        assertEquals(runs, periodic.get());
        assertEquals(0, cancelled.get());
    }
}
