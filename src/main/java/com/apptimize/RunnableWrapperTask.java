package com.apptimize;

class RunnableWrapperTask extends Counter {
	
	final MainThreadScheduler dispatcher;
	final Counter val$runnable;

	RunnableWrapperTask(MainThreadScheduler dispatcher, Counter runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		this.dispatcher.dispatch(val$runnable);
	}
}
