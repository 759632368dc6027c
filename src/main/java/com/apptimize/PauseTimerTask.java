/*
 * Runs on the background worker when the pause timer fires and only calls the owner's
 * onPauseTimeout.
 */
package com.apptimize;

/**
 * Fired by {@link ActivityStateTracker}'s pause timer when no activity resumed in time: the app
 * moves to the background.
 */
final class PauseTimerTask extends BackgroundTask {
    final ActivityStateTracker owner;

    PauseTimerTask(ActivityStateTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onPauseTimeout();
    }
}
