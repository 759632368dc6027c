package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands the images the loader got to {@link NameUtils}.
 */
final class LoaderCallback {
    private final NameUtils owner;

    LoaderCallback(NameUtils owner) {
        this.owner = owner;
    }

    void onLoaded(URI uri, Bitmap bitmap, int generation) {
        owner.onBitmapLoaded(uri, bitmap, generation);
    }

    void onFailed(URI uri, Exception error) {
        ApptimizeLogger.warning(NameUtils.TAG, String.valueOf(uri), error);
    }
}
