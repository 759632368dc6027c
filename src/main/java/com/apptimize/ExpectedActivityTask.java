/*
 * First step of a two-step handoff: running it submits an ActivityResumeTask to TaskRunner under
 * the scheduler's tag, and that task then sets the stored activity on the scheduler.
 */
package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Activity expectedActivity;

	ExpectedActivityTask(MainThreadScheduler dispatcher, Activity expectedActivity) {
		this.dispatcher = dispatcher;
		this.expectedActivity = expectedActivity;
	}

	@Override
	public void run() {
		TaskRunner.execute(MainThreadScheduler.TAG, new ActivityResumeTask(this));
	}
}
