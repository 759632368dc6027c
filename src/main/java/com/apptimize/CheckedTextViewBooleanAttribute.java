/*
 * Registers CheckedTextView's checked state as a boolean attribute. Values are converted as
 * Boolean, while the reflector is given the primitive Boolean.TYPE so that it matches the view's
 * boolean accessor.
 */
package com.apptimize;

import android.widget.CheckedTextView;

/**
 * Registers the checked attribute of CheckedTextViews. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class CheckedTextViewBooleanAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private CheckedTextViewBooleanAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.BOOLEAN, TypeConverter.forType(Boolean.class),
                FieldReflector.<Boolean, CheckedTextView>forField(CheckedTextView.class, Boolean.TYPE, PROPERTY)));
    }
}
