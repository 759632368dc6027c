/*
 * Outer half of a pair with ThreadSwapTask: running it submits a ThreadSwapTask to TaskRunner
 * under the scheduler's tag, and that task then runs the wrapped task.
 */
package com.apptimize;

class SchedulerWrapperTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Task task;

	SchedulerWrapperTask(MainThreadScheduler dispatcher, Task runnable) {
		this.dispatcher = dispatcher;
		this.task = runnable;
	}

	@Override
	public void run() {
		TaskRunner.execute(MainThreadScheduler.TAG, new ThreadSwapTask(this));
	}
}
