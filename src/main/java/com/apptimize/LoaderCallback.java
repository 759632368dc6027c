/*
 * Forwards a loaded bitmap, with the request's generation, to ImageLoader.onBitmapLoaded; a
 * failure is only logged with its URI, and nothing is passed to the loader.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands the images the loader got to {@link ImageLoader}.
 */
final class LoaderCallback {
    private final ImageLoader owner;

    LoaderCallback(ImageLoader owner) {
        this.owner = owner;
    }

    void onLoaded(URI uri, Bitmap bitmap, int generation) {
        owner.onBitmapLoaded(uri, bitmap, generation);
    }

    void onFailed(URI uri, Exception error) {
        ApptimizeLogger.warning(ImageLoader.TAG, String.valueOf(uri), error);
    }
}
