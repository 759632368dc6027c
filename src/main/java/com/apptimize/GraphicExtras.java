/*
 * Holds a graphic's alpha and moves it between a drawable and JSON. of reads it from a drawable,
 * and fromExtras reads it from a JSON object. writeTo nests it under its own key in the graphic's
 * JSON, and extractExtras returns that nested object, or an empty one, in which case fromExtras
 * falls back to 255. unwrap follows layers of DrawableWrapper.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extras of a graphic that its drawable wraps around the image: its alpha.
 */
public final class GraphicExtras {
    /** The extras' keys: hidden strings, blank in this source. */
    private static final String EXTRAS = "".intern();
    private static final String ALPHA = "".intern();

    final int alpha;

    GraphicExtras(int alpha) {
        this.alpha = alpha;
    }

    static GraphicExtras of(Drawable drawable) {
        return new GraphicExtras(drawable.getAlpha());
    }

    /** The drawable inside any wrappers. */
    static Drawable unwrap(Drawable drawable) {
        Drawable inner = drawable;
        // The loop stops at the first wrapper with no inner drawable and returns that wrapper
        // itself; a drawable that is not a wrapper is returned unchanged.
        while (inner instanceof DrawableWrapper && ((DrawableWrapper) inner).getDrawable() != null) {
            inner = ((DrawableWrapper) inner).getDrawable();
        }
        return inner;
    }

    /** The extras written beside a graphic's JSON. */
    static JSONObject extractExtras(JSONObject json) {
        final JSONObject extras = json.optJSONObject(EXTRAS);
        return extras == null ? new JSONObject() : extras;
    }

    static GraphicExtras fromExtras(JSONObject extras) {
        // 255 is fully opaque for Drawable alpha, so a missing key leaves the image fully visible.
        return new GraphicExtras(extras.optInt(ALPHA, 255));
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(EXTRAS, new JSONObject().put(ALPHA, alpha));
    }
}
