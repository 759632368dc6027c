/*
 * Builds an AppManager from the application context and the class loader of the second context. It
 * then publishes the manager through the shared AtomicReference, where other threads can read it.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends BackgroundTask {
    final Context appCtx;
    final Context ctx;
    final AtomicReference managerReference;

    ManagerInitTask(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override public void run() {
        // appCtx must be an Application instance; any other Context makes this cast throw
        // ClassCastException.
        AppManager manager = new AppManager((Application) appCtx, ctx
                .getClassLoader());
        managerReference.set(manager);
    }
}
