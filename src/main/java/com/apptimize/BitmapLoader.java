/*
 * Queues image URIs, each with the number of the fetch it belongs to, in a UriCache, and has the
 * executor drain that queue. The constructor wires the cache's callback and config, so results
 * reach the caller through the cache. Stored bytes can be decoded back into bitmaps on demand.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Loads the images of changes on an executor through the {@link UriCache}, and hands each to
 * the callback with the number of the fetch it belongs to.
 */
final class BitmapLoader {
    private final ExecutorService executor;
    private final UriCache storage;

    BitmapLoader(LoaderCallback callback, Context context, ExecutorService executor, LoaderConfig settings,
                 UriCache storage) {
        this.executor = executor;
        this.storage = storage;
        // The callback is always replaced, but the config only when settings are given, so a null
        // leaves the cache's config unchanged.
        storage.callback = callback;
        if (settings != null) {
            storage.config = settings;
        }
    }

    /**
     * Each call submits a new drain task, so several may run on the executor at once.
     */
    void load(URI uri, int generation) {
        storage.enqueue(uri, generation);
        executor.execute(new ProcessPendingTask(storage));
    }

    /** The image kept for the URI, or null. */
    Bitmap getBitmap(URI uri) {
        // Null when nothing is stored; decodeByteArray also returns null for bytes it cannot
        // decode.
        final byte[] bytes = storage.read(uri);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
