/*
 * Fans activity lifecycle events out to the registered handlers. The first resume becomes start,
 * while later resumes and pauses pass straight through, and going to the background is ignored.
 * The copy-on-write list lets handlers register while a loop is notifying; that loop keeps going
 * over the snapshot it began with.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the {@link CallbackHandler}s and tells each of them when the app starts, resumes or pauses, as
 * the {@link ActivityStateTracker} it listens to reports it.
 */
class CallbackRegistry implements ActivityLifecycleListener {
    private final List<CallbackHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are not filtered, so a handler registered twice hears each event twice.
     */
    void register(CallbackHandler handler) {
        handlers.add(handler);
    }

    void start(Context context) {
        // Handlers are called in registration order; an exception from one stops the rest.
        for (CallbackHandler handler : handlers) {
            handler.start(context);
        }
    }

    void resume(Context context) {
        for (CallbackHandler handler : handlers) {
            handler.resume(context);
        }
    }

    void pause(Context context) {
        for (CallbackHandler handler : handlers) {
            handler.pause(context);
        }
    }

    @Override
    public void onFirstResume(Activity activity) {
        start(activity);
    }

    @Override
    public void onResume(Activity activity) {
        resume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        pause(activity);
    }

    /** The app went to the background: each of its activities' pauses was told already. */
    @Override
    public void onBackground() {
    }
}
