/*
 * Passed to dispatch, which reads each constant's ordinal through a switch table instead of naming
 * the constant.
 */
package com.apptimize;

/**
 * How {@link DefaultControllerDelegate} hands on an event: stored and uploaded at once (IMMEDIATE), stored
 * for the next upload (BATCHED), kept in memory until the events are next read back (DEFERRED), or
 * uploaded at once without being stored (DIRECT).
 */
enum DeliveryMode {
    IMMEDIATE, BATCHED, DEFERRED, DIRECT
}
