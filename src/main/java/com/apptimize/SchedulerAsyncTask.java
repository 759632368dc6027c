/*
 * When run, posts a CaptureFrontTask built around this task to the scheduler, so the capture
 * happens when the scheduler runs it.
 */
package com.apptimize;

class SchedulerAsyncTask extends Task {
	final ActivityController controller;
	final MainThreadScheduler scheduler;

	SchedulerAsyncTask(ActivityController activityController, MainThreadScheduler scheduler) {
		controller = activityController;
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		this.scheduler.post(new CaptureFrontTask(this));
	}
}
