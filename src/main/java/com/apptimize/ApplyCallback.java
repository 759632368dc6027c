/*
 * Carries the tracker, a nesting level and the records into run. There the config that apply
 * returns replaces the tracker's config, and only after that does the flush run, so it sees the
 * new config.
 */
package com.apptimize;

import java.util.List;

/**
 * Once the images of a layout from the editor are loaded: makes its changes the tracker's state
 * and brings the trees up to date.
 */
class ApplyCallback extends Task {
    final ViewTreeTracker owner;
    final Integer nestLevel;
    final List<EventData> records;

    ApplyCallback(ViewTreeTracker owner, Integer nestLevel, List<EventData> records) {
        this.owner = owner;
        this.nestLevel = nestLevel;
        this.records = records;
    }

    @Override
    public void run() {
        owner.config = owner.config.apply(records, nestLevel);
        owner.flush();
    }
}
