/*
 * Begins tracking a popup's view: it looks up the element's views for the front activity, then
 * attaches layout listeners to the view's element tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Starts tracking a popup element shown over the activity in front.
 */
class PopupAttachTask extends Task {
    final ViewTreeTracker owner;
    final ElementRef key;
    final View view;

    PopupAttachTask(ViewTreeTracker owner, ElementRef key, View view) {
        this.owner = owner;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        final Activity activity = owner.threadHandler.getActivity();
        // Skipped when no activity is in front or the element reference no longer has a target.
        if (activity == null || key.getTarget() == null) {
            return;
        }
        owner.getElementViews(activity, key);
        owner.attachLayoutListeners(owner.getElementTracker(activity, key, view), view);
    }
}
