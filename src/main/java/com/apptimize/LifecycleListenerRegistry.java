/*
 * A single-method interface; implementations decide when, and in what order, added listeners are
 * called.
 */
package com.apptimize;

/**
 * Takes the listeners of the app's foreground/background transitions.
 */
interface LifecycleListenerRegistry {
    void addListener(ActivityLifecycleListener listener);
}
