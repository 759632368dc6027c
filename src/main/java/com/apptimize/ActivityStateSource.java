/*
 * Listeners can only be added; the interface has no call to remove one.
 */
package com.apptimize;

/**
 * Hands on each activity callback of the app to the {@link ActivityEventCallbacks} added to it.
 */
interface ActivityStateSource {
    void addListener(ActivityEventCallbacks callbacks);
}
