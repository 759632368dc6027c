/*
 * Has a single method, beat, which HeartbeatScheduler calls on each tick.
 */
package com.apptimize;

/**
 * One beat of a connection's heartbeat, run by the {@link HeartbeatScheduler}.
 */
interface Heartbeat {
    void beat();
}
