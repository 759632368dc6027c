/*
 * Maps a Drawable to a Graphic. A null drawable gives an EmptyGraphic. Otherwise the extras are
 * read from the drawable as passed, while the type test uses its unwrapped inner drawable. Bitmap,
 * color and state-list drawables each get their own Graphic, and any other type throws
 * SkipBindingException. Every throwable is rethrown unchanged through sneakyThrow.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableConverter {

    public static Graphic fromDrawable(Drawable drawable) {
        try {
            if (null == drawable) {
                return new EmptyGraphic();
            }
            GraphicExtras params = GraphicExtras.of(drawable);
            Drawable inner = GraphicExtras.unwrap(drawable);
            if (inner instanceof BitmapDrawable) {
                return new BitmapGraphic(params, (BitmapDrawable) inner);
            } else if (inner instanceof ColorDrawable) {
                return new ColorGraphic(params, ((ColorDrawable) inner).getColor());
            } else if (inner instanceof StateListDrawable) {
                // The state graphic starts with a new, empty list.
                return new StateGraphic(params, (StateListDrawable) inner, new ArrayList<>());
            } else {
                throw new SkipBindingException(inner);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate without a throws clause;
        // callers write throw sneakyThrow(...) because the method never returns.
        throw (T) thrown;
    }

}
