/*
 * Drops the flag entries whose feature set is null or empty.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The refresh of a {@link ConfigManager}'s flags: drops the pieces that have no feature left.
 */
class RefreshHandler implements Runnable {
    private final ConfigManager manager;

    RefreshHandler(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Map<String, Set<String>> flags = manager.getFlags();
        Set<String> keep = new HashSet<String>();
        for (Map.Entry<String, Set<String>> entry : flags.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                keep.add(entry.getKey());
            }
        }
        // Example: {a=[x], b=[]} keeps {a}, and since 1 is less than 2, only a is retained; when
        // nothing would be dropped, no call is made.
        if (keep.size() < flags.size()) {
            ConfigManager.applyRetainFlags(manager, keep);
        }
    }
}
