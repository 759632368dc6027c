/*
 * Registers an int-valued ImageView attribute: IntegerConverter handles the JSON value, and
 * FieldReflector calls the accessors named by PROPERTY. Because the accessor type is the primitive
 * int, only a setter taking int matches.
 */
package com.apptimize;

import android.widget.ImageView;

/**
 * Registers the integer (image alpha) attribute of ImageViews. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class ImageViewIntegerAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ImageViewIntegerAttribute() {
    }

    static void register(AttributeRegistry collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.INTEGER, new IntegerConverter(),
                FieldReflector.<Integer, ImageView>forField(ImageView.class, Integer.TYPE, PROPERTY)));
    }
}
