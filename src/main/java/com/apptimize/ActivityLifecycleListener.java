package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    /** The app's first activity resumed for the first time; by default a resume like any other. */
    default void onFirstResume(Activity activity) {
        onResume(activity);
    }

    void onBackground();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
