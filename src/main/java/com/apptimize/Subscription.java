/*
 * Wraps one runnable so that it can run at once on the caller's thread or later on the shared
 * scheduler. At most one scheduled run is pending at a time.
 */
package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One task that fires at once or after a delay; firing again replaces a pending firing.
 */
final class Subscription {
    private final Runnable task;
    private ScheduledFuture<?> pending;

    Subscription(Runnable task) {
        this.task = task;
    }

    synchronized void fireAfter(long delayMillis) {
        // Cancelling first keeps only the latest delay. Example: two calls 100 ms apart, each with
        // 500 ms, give a single run.
        cancel();
        pending = TaskRunner.scheduled.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * This method is not synchronized, so the task runs on the calling thread without holding this
     * object's lock.
     */
    void fireNow() {
        cancel();
        task.run();
    }

    synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
