package com.apptimize;

class SchedulerTask extends Task {

    final ActivityController this$0;
    final MainThreadScheduler val$scheduler;

    SchedulerTask(ActivityController activityController, MainThreadScheduler scheduler) {
        this$0 = activityController;
        this.val$scheduler = scheduler;
    }

    @Override
    public void run() {
        this.val$scheduler.post(new SchedulerCallback(this));
    }
}
