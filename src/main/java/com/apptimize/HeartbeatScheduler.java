/*
 * Keeps at most one periodic heartbeat scheduled, with all methods sharing the instance lock.
 * start cancels any pending run, then schedules the current heartbeat at once and every 30 seconds
 * after each beat ends.
 */
package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the current {@link Heartbeat} at once and then every {@link #INTERVAL_MILLIS} on the SDK's scheduler.
 */
final class HeartbeatScheduler {
    static final long INTERVAL_MILLIS = 30000L;
    private Heartbeat heartbeat;
    private ScheduledFuture<?> pending;

    synchronized void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    synchronized void start() {
        stop();
        // setHeartbeat must have been called first, because the method reference beat::beat throws
        // NullPointerException on a null heartbeat.
        final Heartbeat beat = heartbeat;
        pending = TaskRunner.scheduled.scheduleWithFixedDelay(beat::beat, 0L, INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        if (pending != null) {
            // cancel(false) lets a beat that is already running finish.
            pending.cancel(false);
            pending = null;
        }
    }
}
