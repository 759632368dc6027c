package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Gathers flag changes for a {@link ConfigManager} and applies them together on commit.
 */
class StoreEditor {
    private final ConfigManager manager;
    private final Map<String, Set<String>> pending = new LinkedHashMap<String, Set<String>>();

    StoreEditor(ConfigManager manager) {
        this.manager = manager;
    }

    StoreEditor put(String piece, Set<String> features) {
        pending.put(piece, features);
        return this;
    }

    void commit() {
        for (Map.Entry<String, Set<String>> entry : pending.entrySet()) {
            manager.setFlag(entry.getKey(), entry.getValue());
        }
        pending.clear();
    }
}
