/*
 * Keeps, per registry, the first time each value was recorded, keyed by the value's name plus its
 * arguments, alongside the registry's event counter. Both timestamp methods lock the instance, so
 * a read never sees a record half done.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One named registry: the time stamps at which its values (a name and arguments) were recorded,
 * and the {@link EventCounter} of its events.
 */
class Registry {
    private final Map<List<Object>, Long> timestamps = new HashMap<>();
    private final EventCounter counter;

    Registry(EventCounter counter) {
        this.counter = counter;
    }

    /**
     * Builds a list key, so equality covers the name and each argument in order. A null args adds
     * nothing, the same as an empty array, so record("a", null) and record("a", new Object[0])
     * share one timestamp.
     */
    private static List<Object> key(String valueName, Object[] args) {
        List<Object> key = new ArrayList<>();
        key.add(valueName);
        if (args != null) {
            key.addAll(Arrays.asList(args));
        }
        return key;
    }

    /** When the value was recorded here, or 0 if it was not. */
    synchronized long getTimestamp(String valueName, Object[] args) {
        Long timestamp = timestamps.get(key(valueName, args));
        return timestamp == null ? 0L : timestamp;
    }

    /** Records the value now unless it was recorded before; gives the time it was recorded. */
    synchronized long record(String valueName, Object[] args) {
        // Only the first call for a key stores the clock; later calls return that stored time
        // unchanged.
        return timestamps.computeIfAbsent(key(valueName, args), k -> System.currentTimeMillis());
    }

    EventCounter getCounter() {
        return counter;
    }
}
