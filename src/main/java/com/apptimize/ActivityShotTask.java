package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ActivityShotTask extends Task {

    final Activity val$activity;
    final Bitmap val$shotBitmap;
    final ActivityController host;

    ActivityShotTask(ActivityController activityController, Activity activity, Bitmap shotBitmap) {
        host = activityController;
        this.val$activity = activity;
        this.val$shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        host.sendShot(val$activity, val$shotBitmap, null, true);
    }
}
