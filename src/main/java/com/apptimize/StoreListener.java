package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config listeners of a {@link ConfigManager}: keeps the handlers registered with their
 * callbacks, handing each registration on to the next listener when there is one.
 */
class StoreListener implements ConfigListener {
    private final ConfigManager manager;
    private final ConfigListener next;
    private final Map<ConfigHandler, Counter> handlers = new LinkedHashMap<ConfigHandler, Counter>();

    StoreListener(ConfigManager manager, ConfigListener next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public synchronized void register(ConfigHandler handler, Counter callback) {
        handlers.put(handler, callback);
        if (next != null) {
            next.register(handler, callback);
        }
    }

    @Override
    public synchronized void unregister(ConfigHandler handler, Counter callback) {
        handlers.remove(handler);
        if (next != null) {
            next.unregister(handler, callback);
        }
    }
}
