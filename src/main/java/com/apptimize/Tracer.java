/*
 * begin records the task and its start time in thread-locals; end logs the task and the elapsed
 * milliseconds, then clears both. The two calls must therefore be paired on the same thread.
 */
package com.apptimize;

/**
 * Times the tasks that the dispatcher runs on its worker when a trace is wanted; off (null)
 * unless set.
 */
final class Tracer {
    static volatile Tracer instance;

    private final ThreadLocal<Object> task = new ThreadLocal<Object>();
    private final ThreadLocal<Long> start = new ThreadLocal<Long>();

    void begin(Object runnable) {
        task.set(runnable);
        start.set(System.nanoTime());
    }

    void end() {
        final Long began = start.get();
        // Calling end without a begin on this thread logs nothing and only clears.
        if (began != null) {
            // Dividing nanoseconds by a million gives whole milliseconds. Example: 2,500,000 ns is
            // logged as 2.
            ApptimizeLogger.verbose(MainThreadScheduler.TAG, task.get() + " " + (System.nanoTime() - began) / 1000000L);
        }
        task.remove();
        start.remove();
    }
}
