/*
 * Declares only the four calls; each implementation decides how often a refresh happens.
 */
package com.apptimize;

/**
 * A part that refreshes itself now and then: its current checksum ({@link #getChecksum()}), refresh
 * now, stop, and report its state.
 */
interface TimedTask {
    long getChecksum();

    void refreshNow();

    void stop();

    void report();
}
