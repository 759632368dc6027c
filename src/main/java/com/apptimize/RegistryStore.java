/*
 * Hands out one Registry per name, creating it on the first request with an EventCounter over a
 * private SharedPreferences file named after this class. Lookup and creation are synchronized, so
 * concurrent callers asking for the same name get the same instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link Registry}s of this process by name; their counts live in one SharedPreferences file.
 */
class RegistryStore {
    static boolean debug;
    private final SharedPreferences preferences;
    private final Map<String, Registry> registries = new HashMap<>();

    RegistryStore(Context context) {
        this.preferences = context.getSharedPreferences(RegistryStore.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    synchronized Registry getRegistry(String name) {
        Registry registry = registries.get(name);
        if (registry == null) {
            // String.valueOf turns a null name into the text "null", so the counter's key is never
            // null; the map itself keys on the null.
            registry = new Registry(new EventCounter(preferences, String.valueOf(name)));
            registries.put(name, registry);
        }
        return registry;
    }
}
