/*
 * Forwards three lifecycle callbacks to the owning ViewTreeTracker and keeps no state of its own.
 */
package com.apptimize;

import android.app.Activity;

/**
 * While the editor's hooks are on: has the tracker take the current config into its trees again when
 * the app comes back, brings the trees up to date when an activity resumes and lets the rules of an
 * activity go when it pauses.
 */
final class EditorActivityListener implements ActivityLifecycleListener {
    private final ViewTreeTracker owner;

    EditorActivityListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onBackground() {
        // Refreshes every tree, not just one activity's, because this callback gets no activity.
        owner.refreshAll();
    }

    @Override
    public void onResume(Activity activity) {
        // Only schedules the update; the resumed activity is not passed on.
        owner.scheduleUpdate();
    }

    @Override
    public void onPause(Activity activity) {
        owner.onActivityPaused(activity);
    }
}
