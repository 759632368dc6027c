/*
 * Registers Button's text as a text-valued attribute, converted between String and CharSequence
 * and read and written by reflection on the named Button accessor.
 */
package com.apptimize;

import android.widget.Button;

/**
 * Registers the text attribute of Buttons. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class ButtonTextAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ButtonTextAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, Button>forField(Button.class, CharSequence.class, PROPERTY)));
    }
}
