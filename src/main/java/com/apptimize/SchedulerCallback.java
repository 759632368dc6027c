/*
 * A Task that, when run, has the owning SchedulerTask's controller capture the front activity with
 * the owner's scheduler.
 */
package com.apptimize;

/**
 * Pictures the activity in front once the dispatcher runs it.
 */
class SchedulerCallback extends Task {
    final SchedulerTask owner;

    SchedulerCallback(SchedulerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.captureFront(owner.scheduler);
    }
}
