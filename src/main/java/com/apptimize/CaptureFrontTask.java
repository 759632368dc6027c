/*
 * Dispatcher task that has the owner's controller capture the front activity using the owner's
 * scheduler.
 */
package com.apptimize;

/**
 * Pictures the activity in front once the dispatcher runs it, for a capture asked off the main thread.
 */
class CaptureFrontTask extends Task {
    final SchedulerAsyncTask owner;

    CaptureFrontTask(SchedulerAsyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.captureFront(owner.scheduler);
    }
}
