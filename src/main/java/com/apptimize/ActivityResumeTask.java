/*
 * When run, passes the owning ExpectedActivityTask's activity to setActivity on that owner's
 * scheduler.
 */
package com.apptimize;

class ActivityResumeTask extends Task {
	
	final ExpectedActivityTask owner;

	ActivityResumeTask(ExpectedActivityTask expectedActivityTask) {
		this.owner = expectedActivityTask;
	}

	@Override
	public void run() {
		this.owner.dispatcher.setActivity(this.owner.expectedActivity);
	}
}
