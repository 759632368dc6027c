/*
 * Solid-color graphic: a ColorDrawable of the given ARGB int, serialized as just that int.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain color.
 */
public class ColorGraphic extends Graphic {
    /** The color's key: a hidden string, blank in this source. */
    static final String COLOR = "".intern();
    final int color;

    public ColorGraphic(GraphicExtras params, int color) {
        super(params, new ColorDrawable(color));
        // The int is kept so that toJson writes the exact value given, without reading it back
        // from the drawable.
        this.color = color;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put(COLOR, color);
    }
}
