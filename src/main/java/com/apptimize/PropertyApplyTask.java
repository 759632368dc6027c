package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Task {

    final AttributeDescriptor val$runnableProperty;
    final View val$view;
    final Object val$value;
    final ViewNode this$0;

    PropertyApplyTask(ViewNode viewNode, AttributeDescriptor runnableProperty, View view, Object value) {
        this$0 = viewNode;
        this.val$runnableProperty = runnableProperty;
        this.val$view = view;
        this.val$value = value;
    }

    @Override
    public void run() {
        this.val$runnableProperty.setValue(this.val$view, this.val$value);
    }
}
