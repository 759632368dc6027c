/*
 * Pairs an abstract callback with a task that fetches the dispatcher's activity when the task
 * runs, not when it was queued, so the listener gets whichever activity is in front at that
 * moment.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Work that needs the activity in front; {@link MainThreadScheduler#withActivity} hands it over on the
 * main thread.
 */
abstract class ActivityListener {
    public abstract void onActivity(Activity activity);

    /** Runs a listener with the dispatcher's activity, when there is one. */
    static final class Call extends Task {
        private final MainThreadScheduler dispatcher;
        private final ActivityListener listener;

        Call(MainThreadScheduler dispatcher, ActivityListener listener) {
            this.dispatcher = dispatcher;
            this.listener = listener;
        }

        @Override
        public void run() {
            final Activity activity = dispatcher.getActivity();
            // With no activity in front, the listener is skipped, not deferred.
            if (activity != null) {
                listener.onActivity(activity);
            }
        }
    }
}
