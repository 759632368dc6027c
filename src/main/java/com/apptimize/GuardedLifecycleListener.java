/*
 * Wraps a lifecycle listener so that each callback reaches the delegate only while the guard is
 * null or disabled; while the guard is enabled, events are dropped.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements ActivityLifecycleListener {
    private final DeviceCache guard;
    private final ActivityLifecycleListener delegate;

    public GuardedLifecycleListener(DeviceCache guard, ActivityLifecycleListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (this.guard == null || !this.guard.getEnabled()) {
            this.delegate.onBackground();
            // Re-checks the guard after the delegate call. If it became enabled while the delegate
            // ran, ErrorReporter.report is called.
            if (this.guard != null && this.guard.getEnabled()) {
                ErrorReporter.report();
            }
        }
    }

    @Override
    public void onFirstResume(Activity activity) {
        if (this.guard == null || !this.guard.getEnabled()) {
            this.delegate.onFirstResume(activity);
            if (this.guard != null && this.guard.getEnabled()) {
                ErrorReporter.report();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (this.guard == null || !this.guard.getEnabled()) {
            this.delegate.onResume(activity);
            if (this.guard != null && this.guard.getEnabled()) {
                ErrorReporter.report();
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (this.guard == null || !this.guard.getEnabled()) {
            this.delegate.onPause(activity);
            if (this.guard != null && this.guard.getEnabled()) {
                ErrorReporter.report();
            }
        }
    }
}
