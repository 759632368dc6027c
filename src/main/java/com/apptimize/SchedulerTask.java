/*
 * When run, posts a SchedulerCallback wrapping this task to the scheduler; through this task the
 * callback can reach the controller and scheduler.
 */
package com.apptimize;

class SchedulerTask extends Task {

    final ActivityController controller;
    final MainThreadScheduler scheduler;

    SchedulerTask(ActivityController activityController, MainThreadScheduler scheduler) {
        controller = activityController;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.post(new SchedulerCallback(this));
    }
}
