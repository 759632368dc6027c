/*
 * Bundles a view with the attribute registry and a map of per-descriptor values, so the three
 * travel together; supports is true exactly when the registry's lookup for the name on this view
 * returns non-null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * The view a state is evaluated for, with the attribute reader and the values the node keeps.
 */
final class ViewContext {
    final AttributeRegistry reader;
    final View view;
    final Map<AttributeDescriptor<?, ?, ?>, Object> overrides;

    ViewContext(AttributeRegistry reader, View view, Map<AttributeDescriptor<?, ?, ?>, Object> overrides) {
        this.reader = reader;
        this.view = view;
        this.overrides = overrides;
    }

    /** Whether the view has an attribute of that name. */
    boolean supports(String name) {
        return reader.find(view, name) != null;
    }
}
