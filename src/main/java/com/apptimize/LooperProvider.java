/*
 * Lazily creates and starts one HandlerThread and hands out its Looper. getInstance is
 * synchronized and replaces the instance when its thread is no longer alive, so a caller after the
 * thread has ended gets a new, running one.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background {@link HandlerThread} of this process on which the cross-process messages
 * (service side and client side) are handled.
 */
final class LooperProvider {
    private static LooperProvider instance;
    private final HandlerThread thread = new HandlerThread(LooperProvider.class.getSimpleName());

    private LooperProvider() {
        thread.start();
    }

    static synchronized LooperProvider getInstance() {
        if (instance == null || !instance.thread.isAlive()) {
            instance = new LooperProvider();
        }
        return instance;
    }

    Looper getLooper() {
        // HandlerThread.getLooper blocks until the started thread has made its looper.
        return thread.getLooper();
    }
}
