/*
 * Registers one graphic-valued attribute on View, pairing the GRAPHIC value kind with a JSON
 * mapper built from GraphicMapper through CodecAdapter, and a ViewValueAdapter around a
 * FieldReflector for a Drawable-typed property of View, with a BindingContext holding the given
 * Resources.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Registers the graphic attribute of Views (background): the drawable is carried as a graphic, whose
 * images {@link ImageLoader} loads. The attribute's name and accessor name are hidden strings,
 * blank in this source.
 */
final class ViewGraphicAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ViewGraphicAttribute() {
    }

    @SuppressWarnings("unchecked")
    static void register(AttributeRegistry collector, Resources res) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.GRAPHIC,
                (JsonMapper<org.json.JSONObject, Graphic>) CodecAdapter.create(GraphicMapper.create(null)),
                new ViewValueAdapter<View>(new BindingContext(res, null),
                        FieldReflector.<Drawable, View>forField(View.class, Drawable.class, PROPERTY))));
    }
}
