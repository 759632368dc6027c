package com.apptimize;

class SchedulerWrapperTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Task val$runnable;

	SchedulerWrapperTask(MainThreadScheduler dispatcher, Task runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		TaskRunner.execute(MainThreadScheduler.TAG, new ThreadSwapTask(this));
	}
}
