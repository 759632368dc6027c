package com.apptimize;

/**
 * A part that refreshes itself now and then: its current checksum ({@link #getDelay()}), refresh
 * now, stop, and report its state.
 */
interface TimedTask {
    long getDelay();

    void refreshNow();

    void stop();

    void report();
}
