/*
 * Calls refresh(true) on the provider held by the RefreshTrigger that owns this task.
 */
package com.apptimize;

class ForceRefreshTask extends BackgroundTask {
    final RefreshTrigger owner;

    ForceRefreshTask(RefreshTrigger owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.provider.refresh(true);
    }
}
