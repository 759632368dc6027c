/*
 * Ties the results session to app lifecycle callbacks. Resuming any activity runs a
 * StartIfEnabledTask through TaskRunner. Going to the background pauses the session, then flushes
 * the reporter.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Starts the results session ({@link ApptimizeController}) when the app comes to the foreground and
 * the SDK is enabled ({@link StartIfEnabledTask}), and pauses it when the app goes to the background, when
 * the event reporter is flushed too.
 */
final class SessionController implements ActivityLifecycleListener {
    final ApptimizeController session;
    private final EventReporter reporter;
    private final Environment env;

    SessionController(ApptimizeController session, EventReporter reporter, Environment env) {
        this.session = session;
        this.reporter = reporter;
        this.env = env;
    }

    @Override
    public void onBackground() {
        // The session may be null. The reporter is flushed either way, so it must not be null.
        if (session != null) {
            session.pause();
        }
        reporter.flush();
    }

    @Override
    public void onResume(Activity activity) {
        // Runs on every activity resume, not only the first.
        TaskRunner.execute(LogTags.TAG, new StartIfEnabledTask(this, env));
    }

    @Override
    public void onPause(Activity activity) {
        // one activity pausing leaves the session as it is; the background transition pauses it
    }
}
