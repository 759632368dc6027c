package com.apptimize;

import android.app.Activity;

/**
 * An implementation of {@link ActivityEventCallbacks} which forwards the started, resumed
 * and destroyed events it receives to a given {@link ActivityMonitor}.
 */
class ActivityForwarder implements ActivityEventCallbacks {
    final ActivityMonitor tracker;

    ActivityForwarder(ActivityMonitor tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.onDestroyed(activity);
    }
}
