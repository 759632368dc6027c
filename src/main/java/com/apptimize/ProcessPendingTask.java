/*
 * Queued trigger that makes the URI cache process its pending work.
 */
package com.apptimize;

class ProcessPendingTask extends Task {
	final UriCache cache;

	ProcessPendingTask(UriCache uriCache) {
		cache = uriCache;
	}

	@Override
	public void run() {
		cache.processPending();
	}
}
