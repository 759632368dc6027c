/*
 * Reads the events from the owner's data provider and passes them to the image loader. The loader
 * gets an ApplyCallback that carries the owner, the config's current level and those same events.
 */
package com.apptimize;

import java.util.List;

/**
 * The tracker's refresh: has the images of the current config's view changes loaded through its
 * {@link ImageLoader}, then makes those changes the tracker's state and brings the trees up to date
 * ({@link ApplyCallback}). A forced one comes from {@link ViewTreeTracker#refreshAll}, which drops
 * the tracker's queued tasks first; the refresh itself is the same.
 */
class TrackerRefreshTask extends Task {
    final ViewTreeTracker owner;
    final boolean force;

    TrackerRefreshTask(ViewTreeTracker owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        final List<EventData> events = owner.dataProvider.getEvents();
        // The level is read now, before loading starts, so the callback applies the events at the
        // level the refresh began with.
        owner.imageLoader.loadRequests(events, new ApplyCallback(owner, owner.config.getLevel(), events));
    }
}
