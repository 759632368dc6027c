/*
 * Immutable pair of the app's resources and the image loader, handed to graphics so they can
 * resolve their drawables.
 */
package com.apptimize;

import android.content.res.Resources;

/**
 * What a graphic needs to turn into a drawable on a view: the app's resources and the images
 * that {@link ImageLoader} loaded.
 */
public final class BindingContext {
    final Resources resources;
    /**
     * BitmapGraphic reads its drawables and drawableUris maps; a null loader makes resolve treat
     * the image as missing.
     */
    final ImageLoader images;

    public BindingContext(Resources resources, ImageLoader images) {
        this.resources = resources;
        this.images = images;
    }
}
