package com.apptimize;

class SchedulerWrapperTask extends Counter {
	
	final MainThreadScheduler dispatcher;
	final Counter val$runnable;

	SchedulerWrapperTask(MainThreadScheduler dispatcher, Counter runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		TaskRunner.execute(MainThreadScheduler.TAG, new ThreadSwapTask(this));
	}
}
