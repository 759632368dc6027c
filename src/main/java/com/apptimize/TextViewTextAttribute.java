/*
 * Adds one attribute descriptor for the TextView's text to the registry. The descriptor pairs the
 * text value spec, a string-to-CharSequence converter and a reflective accessor on the TextView
 * class, found by the property name.
 */
package com.apptimize;

import android.widget.TextView;

/**
 * Registers the text attribute of TextViews. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class TextViewTextAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private TextViewTextAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, TextView>forField(TextView.class, CharSequence.class, PROPERTY)));
    }
}
