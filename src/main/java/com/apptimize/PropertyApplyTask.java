/*
 * Defers setting one attribute on a view: the descriptor, view and value are captured now, and
 * setValue runs on whatever thread later runs the task.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Task {

    final AttributeDescriptor descriptor;
    final View view;
    final Object value;
    final ViewNode node;

    PropertyApplyTask(ViewNode viewNode, AttributeDescriptor runnableProperty, View view, Object value) {
        node = viewNode;
        this.descriptor = runnableProperty;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        this.descriptor.setValue(this.view, this.value);
    }
}
