/*
 * Holds two process-wide single-thread executors, created when the class loads: one for serialized
 * SDK work and one for delayed work. execute queues a task without waiting and logs its runtime
 * exceptions. runAndWait blocks until the task finishes, and runs it inline when it is already on
 * the worker so that it never waits on itself.
 */
package com.apptimize;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs the SDK's tasks: one worker thread for its own state, and a scheduler for timed work.
 */
final class TaskRunner {
    static final String TAG = "".intern();
    /**
     * The thread factory sets this when the executor makes its thread; it is volatile so that
     * other threads see the value in isWorkerThread.
     */
    private static volatile Thread worker;
    static final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        worker = thread;
        return thread;
    });
    static final ScheduledExecutorService scheduled = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    private TaskRunner() {
    }

    static boolean isWorkerThread() {
        return Thread.currentThread() == worker;
    }

    static void execute(String tag, Runnable task) {
        service.submit(() -> {
            // The returned Future is discarded, so without this catch a RuntimeException would be
            // kept in it unseen. Only RuntimeExceptions are caught here.
            try {
                task.run();
            } catch (RuntimeException e) {
                ApptimizeLogger.error(tag, e.toString(), e);
            }
        });
    }

    /** Runs the task on the worker and waits for it; runs it at once when called on the worker. */
    static void runAndWait(Runnable task) {
        if (isWorkerThread()) {
            // Submitting from the worker and then waiting would block forever, because the single
            // thread would wait for a task queued behind itself.
            task.run();
            return;
        }
        try {
            service.submit((Callable<Void>) () -> {
                task.run();
                return null;
            }).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unwraps the cause so that callers see the task's own RuntimeException; Errors and
            // checked causes are wrapped in a new RuntimeException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns, even though the task may not have run.
            Thread.currentThread().interrupt();
        }
    }
}
