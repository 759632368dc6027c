package com.apptimize;

class FlushTask extends Task {

    final ViewTreeTracker this$0;

    FlushTask(ViewTreeTracker viewTreeTracker) {
        this$0 = viewTreeTracker;
    }

    @Override
    public void run() {
        this$0.flush();
    }
}
