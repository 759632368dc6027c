/*
 * Reads the view's current value of one attribute and stores it in the node's overrides under that
 * descriptor. The value the app set then replaces whatever was saved there before.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * Runs after the app set an attribute that a change holds: keeps the app's value as the one to
 * restore when the change goes.
 */
class SingleOverrideTask extends Task {
    final ViewNode node;
    final AttributeDescriptor<?, ?, ?> descriptor;
    final View view;

    SingleOverrideTask(ViewNode node, AttributeDescriptor<?, ?, ?> descriptor, View view) {
        this.node = node;
        this.descriptor = descriptor;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // A failed read, whether JSON or binding, is only logged as a warning, and any earlier
            // override stays in place.
            node.overrides.put(descriptor, descriptor.read(view));
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewNode.tag, descriptor.getName(), e);
        } catch (BindingException e) {
            ApptimizeLogger.warning(ViewNode.tag, descriptor.getName(), e);
        }
    }
}
