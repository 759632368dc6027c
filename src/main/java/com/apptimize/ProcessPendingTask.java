package com.apptimize;

class ProcessPendingTask extends Task {
	final UriCache this$0;

	ProcessPendingTask(UriCache uriCache) {
		this$0 = uriCache;
	}

	@Override
	public void run() {
		this$0.processPending();
	}
}
