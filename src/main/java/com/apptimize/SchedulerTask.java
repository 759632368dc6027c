package com.apptimize;

class SchedulerTask extends Counter {

    final ActivityController this$0;
    final Dispatcher3 val$scheduler;

    SchedulerTask(ActivityController activityController, Dispatcher3 scheduler) {
        this$0 = activityController;
        this.val$scheduler = scheduler;
    }

    @Override
    public void run() {
        this.val$scheduler.post(new SchedulerCallback(this));
    }
}
