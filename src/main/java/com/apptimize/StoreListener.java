/*
 * Keeps a map from image request handlers to callbacks, and passes each register and unregister
 * call on to the next registry in the chain when one was given.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config listeners of a {@link ConfigManager}: keeps the handlers registered with their
 * callbacks, handing each registration on to the next listener when there is one.
 */
class StoreListener implements ImageLoadRegistry {
    private final ConfigManager manager;
    private final ImageLoadRegistry next;
    /**
     * LinkedHashMap keeps registration order; registering a handler again replaces its callback.
     */
    private final Map<ImageRequestSet, Task> handlers = new LinkedHashMap<ImageRequestSet, Task>();

    StoreListener(ConfigManager manager, ImageLoadRegistry next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public synchronized void register(ImageRequestSet handler, Task callback) {
        handlers.put(handler, callback);
        if (next != null) {
            next.register(handler, callback);
        }
    }

    @Override
    public synchronized void unregister(ImageRequestSet handler, Task callback) {
        // Removal here goes by handler alone, whatever callback is passed, while next receives
        // both.
        handlers.remove(handler);
        if (next != null) {
            next.unregister(handler, callback);
        }
    }
}
