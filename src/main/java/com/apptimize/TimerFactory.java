/*
 * Each call returns a fresh object. newTimer's Timer runs on a daemon thread, so it does not keep
 * the process alive.
 */
package com.apptimize;

import java.util.Timer;

/**
 * Makes the SDK's timers: plain {@link Timer}s, and {@link Subscription}s that run one task on demand.
 */
final class TimerFactory {

    Timer newTimer() {
        return new Timer(true);
    }

    Subscription schedule(Runnable task) {
        return new Subscription(task);
    }
}
