/*
 * A single call with no argument; each implementer decides what it reloads.
 */
package com.apptimize;

/**
 * Refreshes its state when an activity resumes (see {@link ActivityCallbackAdapter}).
 */
interface ActivityWatcher {
    void refresh();
}
