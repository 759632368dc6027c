package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Registers the graphic attribute of ImageViews (image): the drawable is carried as a graphic, whose
 * images {@link NameUtils} loads. The attribute's name and accessor name are hidden strings,
 * blank in this source.
 */
final class ImageViewGraphicAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ImageViewGraphicAttribute() {
    }

    @SuppressWarnings("unchecked")
    static void register(EventBinder collector, Resources res, NameUtils appContext) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, Flags.GRAPHIC,
                (JsonMapper<org.json.JSONObject, JsonSerializable>) CodecAdapter.create(EventMapper.create(null)),
                new ViewValueAdapter<ImageView>(new BindingContext(res, appContext),
                        FieldReflector.<Drawable, ImageView>forField(ImageView.class, Drawable.class, PROPERTY))));
    }
}
