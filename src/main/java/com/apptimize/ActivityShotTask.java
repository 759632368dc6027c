/*
 * Holds an activity and a bitmap already taken from it so that sending the shot through the
 * controller can be queued and run later.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ActivityShotTask extends Task {

    final Activity activity;
    final Bitmap shotBitmap;
    final ActivityController host;

    ActivityShotTask(ActivityController activityController, Activity activity, Bitmap shotBitmap) {
        host = activityController;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        host.sendShot(activity, shotBitmap, null, true);
    }
}
