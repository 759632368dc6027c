package com.apptimize;

class FlushTask extends Counter {

    final ViewTreeTracker this$0;

    FlushTask(ViewTreeTracker viewTreeTracker) {
        this$0 = viewTreeTracker;
    }

    @Override
    public void run() {
        this$0.flush();
    }
}
