/*
 * When run, updates the tracked trees returned by the host owner's getAllTrackers, passing that
 * owner's config to each update call.
 */
package com.apptimize;

class ScheduleDispatchTask extends Task {
	
	final LayoutChangeListener host;

	ScheduleDispatchTask(LayoutChangeListener schedulerHost) {
		this.host = schedulerHost;
	}

	@Override
	public void run() {
		final boolean c = ViewTreeTracker.debugEnabled;
		for (final TrackedTree i : this.host.owner.getAllTrackers()) {
			i.update(this.host.owner.config);
			if (c) {
				return;
			}
		}
	}
}
