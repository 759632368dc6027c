package com.apptimize;

class ScheduleDispatchTask extends Counter {
	
	final SchedulerHost host;

	ScheduleDispatchTask(SchedulerHost schedulerHost) {
		this.host = schedulerHost;
	}

	@Override
	public void run() {
		final boolean c = ViewTreeTracker.debugEnabled;
		for (final LayoutNode i : this.host.owner.getRootNodes()) {
			i.update(this.host.owner.nodeContext);
			if (c) {
				return;
			}
		}
	}
}
