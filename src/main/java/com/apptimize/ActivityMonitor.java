/*
 * Only start, resume and destroy are passed on; pause, stop, create and save-state are not.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Watches activities start, resume and end; {@link ActivityForwarder} hands it those callbacks.
 */
interface ActivityMonitor {
    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onDestroyed(Activity activity);
}
