/*
 * Wraps the Application so that registration goes through one method; register passes the
 * callbacks straight to registerActivityLifecycleCallbacks, after which Android calls them for
 * every activity of the app.
 */
package com.apptimize;

import android.app.Application;

/**
 * Where the app's activity callbacks come from: the Application the SDK was started with.
 */
final class LifecycleSource {
    private final Application application;

    LifecycleSource(Application application) {
        this.application = application;
    }

    void register(Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
