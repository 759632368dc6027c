package com.apptimize;

/**
 * The tracker's refresh: has its {@link DataProvider} fetch the metadata again; unless forced, only
 * when it is not up to date.
 */
class TrackerRefreshTask extends Counter {
    final ViewTreeTracker owner;
    final boolean force;

    TrackerRefreshTask(ViewTreeTracker owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        owner.pageManager.refresh(force);
    }
}
