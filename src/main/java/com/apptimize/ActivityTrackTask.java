/*
 * Works on the current activity of the tracker's thread handler, and does nothing when no activity
 * is in front or the tracker declines it.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Starts tracking the activity that came to the front: its rules, its tree and the listeners
 * that keep the tree up to date.
 */
class ActivityTrackTask extends Task {
    final ViewTreeTracker owner;

    ActivityTrackTask(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final Activity activity = owner.threadHandler.getActivity();
        if (activity == null || !owner.shouldTrack(activity)) {
            return;
        }
        // Collects the activity's views first, then hangs the layout listeners on the decor view,
        // the root of the whole window.
        owner.getActivityViews(activity);
        owner.attachLayoutListeners(owner.getActivityTracker(activity), activity.getWindow().getDecorView());
    }
}
