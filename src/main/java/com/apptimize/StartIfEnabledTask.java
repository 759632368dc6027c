/*
 * Starts the SessionController's current session. It does nothing when the environment is disabled
 * or when no session exists.
 */
package com.apptimize;

class StartIfEnabledTask extends BackgroundTask {
    final SessionController owner;
    final Environment env;

    StartIfEnabledTask(SessionController owner,
                              Environment env) {

        this.owner = owner;
        this.env = env;
    }

    @Override public void run() {
        if (!env.isEnabled()) {
            return;
        }
        if (owner.session != null) {
            owner.session.start();
        }
    }
}
