/*
 * Lifecycle hooks that CallbackRegistry fans out to; each receives the activity as its context.
 */
package com.apptimize;

import android.content.Context;

/**
 * Told when the app starts, resumes and pauses.
 */
interface CallbackHandler {
    void start(Context context);

    void resume(Context context);

    void pause(Context context);
}
