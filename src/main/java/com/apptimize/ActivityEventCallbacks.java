/*
 * Follows the Application activity lifecycle callbacks, but without the Bundle arguments of the
 * created and save-state callbacks, so listeners get only the activity.
 */
package com.apptimize;

import android.app.Activity;

/**
 * The app's activity callbacks, one activity at a time, as {@link ActivityStateSource} hands them on.
 */
interface ActivityEventCallbacks {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);
}
