package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends Task {
	
	final MainThreadScheduler dispatcher;
	final Activity val$expectedActivity;

	ExpectedActivityTask(MainThreadScheduler dispatcher, Activity expectedActivity) {
		this.dispatcher = dispatcher;
		this.val$expectedActivity = expectedActivity;
	}

	@Override
	public void run() {
		TaskRunner.execute(MainThreadScheduler.TAG, new ActivityResumeTask(this));
	}
}
