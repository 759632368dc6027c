package com.apptimize;

import android.app.Activity;

class ActivityCallbackTask extends Task {

    final Activity val$activity;
    final ActivityController this$0;

    ActivityCallbackTask(ActivityController activityController, Activity activity) {
        this$0 = activityController;
        this.val$activity = activity;
    }

    @Override
    public void run() {
        this$0.capture(val$activity);
    }
}
