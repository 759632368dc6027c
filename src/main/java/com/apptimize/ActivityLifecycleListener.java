package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onRefresh();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
