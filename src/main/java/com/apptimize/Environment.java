/*
 * Holds the clock base, a session number drawn from a process-wide counter, and the timer,
 * heartbeat and event-routing objects that the parts reach through it.
 */
package com.apptimize;

/**
 * The environment that the SDK's parts share: whether it is enabled, its clock and session,
 * its timers and its internal event routing.
 */
final class Environment {
    private final long startTime = System.currentTimeMillis();
    private final TimerFactory timerFactory = new TimerFactory();
    private final EventRouter eventRouter = new EventRouter();
    /**
     * Volatile because it may be switched on one thread while condition sources read it on
     * another.
     */
    private volatile boolean enabled = true;
    /**
     * Static, so numbers count across every instance in the process: the first gets 1, the second
     * gets 2.
     */
    private static final java.util.concurrent.atomic.AtomicInteger sessions = new java.util.concurrent.atomic.AtomicInteger();
    private final int sessionNumber = sessions.incrementAndGet();

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Work on the SDK's stores runs on its worker thread only. */
    void assertWorkerThread() {
        if (!TaskRunner.isWorkerThread()) {
            // The exception's message is the offending thread's name.
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    long getStartTime() {
        return startTime;
    }

    long getLocalTime() {
        long now = System.currentTimeMillis();
        // Adds the default zone's offset at this instant, daylight saving included; in a zone at
        // UTC+2, 7,200,000 ms are added.
        return now + java.util.TimeZone.getDefault().getOffset(now);
    }

    long getUtcTime() {
        return System.currentTimeMillis();
    }

    int getNumber() {
        return sessionNumber;
    }

    TimerFactory getTimerFactory() {
        return timerFactory;
    }

    private final HeartbeatScheduler heartbeatScheduler = new HeartbeatScheduler();

    HeartbeatScheduler getHeartbeatScheduler() {
        return heartbeatScheduler;
    }

    EventRouter getEventRouter() {
        return eventRouter;
    }
}
