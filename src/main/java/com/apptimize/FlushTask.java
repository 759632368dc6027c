/*
 * Queues a call to the view tree tracker's flush for later execution.
 */
package com.apptimize;

class FlushTask extends Task {

    final ViewTreeTracker tracker;

    FlushTask(ViewTreeTracker viewTreeTracker) {
        tracker = viewTreeTracker;
    }

    @Override
    public void run() {
        tracker.flush();
    }
}
