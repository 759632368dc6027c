/*
 * Graphic backed either by a bitmap drawable taken from a view or by a URI resolved later. resolve
 * looks the URI up in the loader's drawables map and shows a fresh copy of that drawable. It also
 * records the copy in the loader's drawableUris map, so a graphic later rebuilt from the view can
 * report the URI. toJson writes the URI when one is known and otherwise the drawable's intrinsic
 * size.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image: either a bitmap on a view, or the image at a URI that {@link ImageLoader} loads.
 */
public class BitmapGraphic extends Graphic {
    /** The image's keys: hidden strings, blank in this source. */
    static final String URI_KEY = "".intern();
    static final String WIDTH = "".intern();
    static final String HEIGHT = "".intern();
    final URI uri;

    public BitmapGraphic(GraphicExtras params, BitmapDrawable drawable) {
        super(params, drawable);
        this.uri = null;
    }

    /**
     * URI-only graphic: it has no extras or drawable until resolve runs with a context.
     */
    BitmapGraphic(URI uri) {
        super(null, null);
        this.uri = uri;
    }

    /** Shows the loaded image of the URI. */
    @Override
    void resolve() {
        // Without a URI or a context nothing happens, and the graphic keeps whatever drawable it
        // already has.
        if (uri != null && context != null) {
            final Drawable loaded = context.images == null ? null : context.images.drawables.get(uri);
            // An image that is not loaded yet, or a missing loader, is an error rather than a
            // blank view.
            if (loaded == null) {
                throw new BindingException(uri.toString());
            }
            // A new drawable made from the constant state gives each view its own bounds and
            // state; a drawable without constant state is shown as is and shared.
            final Drawable shown = loaded.getConstantState() == null ? loaded
                    : loaded.getConstantState().newDrawable(context.resources);
            // Keyed by the shown copy, not the loaded drawable, because the copy is what
            // getDrawable returns later.
            context.images.drawableUris.put(shown, uri);
            setDrawable(shown);
        }
    }

    /** The graphic's JSON: a graphic read back from a view names the URI its image was loaded from. */
    @Override
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        // The graphic's own URI comes first; otherwise the current drawable is looked up in the
        // loader's map.
        final URI shown = uri != null || context == null || context.images == null ? uri
                : context.images.drawableUris.get(getDrawable());
        if (shown != null) {
            json.put(URI_KEY, shown.toString());
        } else if (getDrawable() != null) {
            json.put(WIDTH, getDrawable().getIntrinsicWidth());
            json.put(HEIGHT, getDrawable().getIntrinsicHeight());
        }
        return json;
    }
}
