/*
 * Holds an activity and its controller so that capturing that activity can be queued and run
 * later, when run calls the controller's capture.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbackTask extends Task {

    final Activity activity;
    final ActivityController controller;

    ActivityCallbackTask(ActivityController activityController, Activity activity) {
        controller = activityController;
        this.activity = activity;
    }

    @Override
    public void run() {
        controller.capture(activity);
    }
}
