/*
 * Registers and attaches one attribute descriptor that reads and writes a ProgressBar's Drawable
 * field by reflection and maps it to and from JSON as a graphic.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * Registers the graphic attribute of ProgressBars (progress drawable): the drawable is carried as a graphic, whose
 * images {@link ImageLoader} loads. The attribute's name and accessor name are hidden strings,
 * blank in this source.
 */
final class ProgressBarGraphicAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    /**
     * Private, so the class is used only through its static register method.
     */
    private ProgressBarGraphicAttribute() {
    }

    @SuppressWarnings("unchecked")
    static void register(AttributeRegistry collector, ImageLoader imageLoader) {
        // The mapper cast is unchecked, hence the suppression; the adapter gets the image loader's
        // resources and the loader itself to bind graphics to views.
        collector.registerAndAttach(AttributeDescriptor.of(NAME, ValueSpec.GRAPHIC,
                (JsonMapper<org.json.JSONObject, Graphic>) CodecAdapter.create(GraphicMapper.create(null)),
                new ViewValueAdapter<ProgressBar>(new BindingContext(imageLoader.getResources(), imageLoader),
                        FieldReflector.<Drawable, ProgressBar>forField(ProgressBar.class, Drawable.class, PROPERTY))));
    }
}
