/*
 * Wraps a task so that running the wrapper hands it to the scheduler's dispatch instead of running
 * it directly.
 */
package com.apptimize;

class RunnableWrapperTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Task task;

	RunnableWrapperTask(MainThreadScheduler dispatcher, Task runnable) {
		this.dispatcher = dispatcher;
		this.task = runnable;
	}

	@Override
	public void run() {
		this.dispatcher.dispatch(task);
	}
}
