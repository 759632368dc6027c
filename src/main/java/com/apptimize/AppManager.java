/*
 * Holds two final references set once in the constructor, which the SDK's parts read directly as
 * fields; the class has no behaviour of its own.
 */
package com.apptimize;

import android.app.Application;

/**
 * The host app as the SDK's parts need it: its Application (whose activity callbacks the SDK
 * follows) and the class loader of its classes.
 */
final class AppManager {
    final Application application;
    final ClassLoader classLoader;

    AppManager(Application application, ClassLoader classLoader) {
        this.application = application;
        this.classLoader = classLoader;
    }
}
