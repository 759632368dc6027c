package com.apptimize;

class ActivityResumeTask extends Counter {
	
	final ExpectedActivityTask owner;

	ActivityResumeTask(ExpectedActivityTask expectedActivityTask) {
		this.owner = expectedActivityTask;
	}

	@Override
	public void run() {
		Dispatcher3.access$300(this.owner.dispatcher, this.owner.val$expectedActivity);
	}
}
