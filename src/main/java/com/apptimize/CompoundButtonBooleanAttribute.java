/*
 * Registers CompoundButton's checked state as a boolean attribute, converted as Boolean and read
 * and written by reflection on the named accessor with primitive boolean type.
 */
package com.apptimize;

import android.widget.CompoundButton;

/**
 * Registers the checked attribute of CompoundButtons. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class CompoundButtonBooleanAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private CompoundButtonBooleanAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.BOOLEAN, TypeConverter.forType(Boolean.class),
                FieldReflector.<Boolean, CompoundButton>forField(CompoundButton.class, Boolean.TYPE, PROPERTY)));
    }
}
