package com.apptimize;

class RunnableWrapperTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Task val$runnable;

	RunnableWrapperTask(MainThreadScheduler dispatcher, Task runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		this.dispatcher.dispatch(val$runnable);
	}
}
