package com.apptimize;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the {@link CallbackHandler}s and tells each of them when the app starts, resumes or pauses.
 */
class CallbackRegistry {
    private final List<CallbackHandler> handlers = new CopyOnWriteArrayList<>();

    void register(CallbackHandler handler) {
        handlers.add(handler);
    }

    void start(Context context) {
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
}
