/*
 * Holds the app's cache directory, read once from the context at construction.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;

/**
 * Where the config's downloaded resources are kept: the app's cache directory.
 */
class ResourceCache {
    final File directory;

    ResourceCache(Context context) {
        this.directory = context.getCacheDir();
    }
}
