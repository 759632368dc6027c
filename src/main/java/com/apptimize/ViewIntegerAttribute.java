/*
 * Registers one integer-valued attribute on View, pairing the INTEGER value kind with an
 * IntegerConverter and a FieldReflector for a primitive int property of View (Integer.TYPE is
 * int.class).
 */
package com.apptimize;

import android.view.View;

/**
 * Registers the integer (visibility) attribute of Views. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class ViewIntegerAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ViewIntegerAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.INTEGER, new IntegerConverter(),
                FieldReflector.<Integer, View>forField(View.class, Integer.TYPE, PROPERTY)));
    }
}
