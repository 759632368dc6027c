/*
 * Adds one attribute descriptor for the Switch's text to the registry. The descriptor pairs the
 * text value spec, a string-to-CharSequence converter and a reflective accessor on the Switch
 * class, found by the property name.
 */
package com.apptimize;

import android.widget.Switch;

/**
 * Registers the text (on and off labels) attribute of Switchs. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class SwitchTextAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private SwitchTextAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, Switch>forField(Switch.class, CharSequence.class, PROPERTY)));
    }
}
