package com.apptimize;

class SchedulerAsyncTask extends Task {
	final ActivityController this$0;
	final MainThreadScheduler val$scheduler;

	SchedulerAsyncTask(ActivityController activityController, MainThreadScheduler scheduler) {
		this$0 = activityController;
		this.val$scheduler = scheduler;
	}

	@Override
	public void run() {
		this.val$scheduler.post(new CaptureFrontTask(this));
	}
}
