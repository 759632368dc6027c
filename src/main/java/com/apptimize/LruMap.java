package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap in access order that drops the least recently used entry once size exceeds
 * maxSize: with a maximum of 2, put a, put b, get a, then put c removes b.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruMap(int maxSize) {
        // The third argument, true, orders entries by access, so get moves an entry to the newest
        // end.
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return this.size() > this.maxSize;
    }
}
