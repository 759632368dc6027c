/*
 * Runs the wrapped task while the scheduler's worker field names the current thread, then puts the
 * previous value back. When a tracer instance exists, the run is bracketed by its begin and end
 * calls.
 */
package com.apptimize;

class ThreadSwapTask extends Task {
	
	final SchedulerWrapperTask owner;

	ThreadSwapTask(SchedulerWrapperTask schedulerWrapperTask) {
		this.owner = schedulerWrapperTask;
	}

	@Override
	public void run() {
		synchronized (this) {
			final Thread previousThread = this.owner.dispatcher.worker;
			this.owner.dispatcher.worker = Thread.currentThread();
			try {
				if (Tracer.instance != null) {
					Tracer.instance.begin(this.owner.task);
				}
				this.owner.task.run();
			} finally {
				if (Tracer.instance != null) {
					Tracer.instance.end();
				}
				this.owner.dispatcher.worker = previousThread;
			}
		}
	}
}
