package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends Counter {
	
	final Dispatcher3 dispatcher;
	final Activity val$expectedActivity;

	ExpectedActivityTask(Dispatcher3 dispatcher, Activity expectedActivity) {
		this.dispatcher = dispatcher;
		this.val$expectedActivity = expectedActivity;
	}

	@Override
	public void run() {
		TaskRunner.execute(Dispatcher3.TAG, new ActivityResumeTask(this));
	}
}
