package com.apptimize;

import android.content.res.Resources;

/**
 * What a graphic needs to turn into a drawable on a view: the app's resources and the images
 * that {@link NameUtils} loaded.
 */
public final class BindingContext {
    final Resources resources;
    final NameUtils images;

    public BindingContext(Resources resources, NameUtils images) {
        this.resources = resources;
        this.images = images;
    }
}
