/*
 * Registers an ImageView attribute whose value is a Graphic. Its codec is a GraphicMapper made
 * with no queue, so reading values never queues image URIs. The view adapter binds through the
 * Drawable-typed accessors named by PROPERTY, with a BindingContext giving graphics the resources
 * and the ImageLoader. The unchecked cast narrows what CodecAdapter.create returns to the
 * JSON-to-Graphic mapper type.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Registers the graphic attribute of ImageViews (image): the drawable is carried as a graphic, whose
 * images {@link ImageLoader} loads. The attribute's name and accessor name are hidden strings,
 * blank in this source.
 */
final class ImageViewGraphicAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ImageViewGraphicAttribute() {
    }

    @SuppressWarnings("unchecked")
    static void register(AttributeRegistry collector, Resources res, ImageLoader imageLoader) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.GRAPHIC,
                (JsonMapper<org.json.JSONObject, Graphic>) CodecAdapter.create(GraphicMapper.create(null)),
                new ViewValueAdapter<ImageView>(new BindingContext(res, imageLoader),
                        FieldReflector.<Drawable, ImageView>forField(ImageView.class, Drawable.class, PROPERTY))));
    }
}
