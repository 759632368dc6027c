package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * Registers the graphic attribute of ProgressBars (progress drawable): the drawable is carried as a graphic, whose
 * images {@link NameUtils} loads. The attribute's name and accessor name are hidden strings,
 * blank in this source.
 */
final class ProgressBarGraphicAttribute {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private ProgressBarGraphicAttribute() {
    }

    @SuppressWarnings("unchecked")
    static void register(EventBinder collector, NameUtils appContext) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, Flags.GRAPHIC,
                (JsonMapper<org.json.JSONObject, JsonSerializable>) CodecAdapter.create(EventMapper.create(null)),
                new ViewValueAdapter<ProgressBar>(new BindingContext(appContext.getResources(), appContext),
                        FieldReflector.<Drawable, ProgressBar>forField(ProgressBar.class, Drawable.class, PROPERTY))));
    }
}
