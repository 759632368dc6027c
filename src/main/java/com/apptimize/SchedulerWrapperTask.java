package com.apptimize;

class SchedulerWrapperTask extends Counter {
	
	final Dispatcher3 dispatcher;
	final Counter val$runnable;

	SchedulerWrapperTask(Dispatcher3 dispatcher, Counter runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		TaskRunner.execute(Dispatcher3.TAG, new ThreadSwapTask(this));
	}
}
