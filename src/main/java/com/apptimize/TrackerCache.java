/*
 * Keeps two maps with the same keys, one for trees and one for rule lists; remove drops a key from
 * both. With weak keys, an entry disappears once its key object is collected. Otherwise an entry
 * stays until it is removed.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The trees and rule lists kept for each tracked activity, popup or object; weak keys let the
 * app's objects go when it drops them.
 */
final class TrackerCache<K> {
    private final Map<K, TrackedTree> trackers;
    private final Map<K, List<RuleInfo>> rules;

    TrackerCache(boolean weakKeys) {
        trackers = weakKeys ? new WeakHashMap<K, TrackedTree>() : new HashMap<K, TrackedTree>();
        rules = weakKeys ? new WeakHashMap<K, List<RuleInfo>>() : new HashMap<K, List<RuleInfo>>();
    }

    TrackedTree getTracker(K key) {
        return trackers.get(key);
    }

    void putTracker(K key, TrackedTree tracker) {
        trackers.put(key, tracker);
    }

    Collection<TrackedTree> getTrackers() {
        // Returns a copy, so callers can iterate over it while the map changes or weak keys are
        // collected.
        return new ArrayList<TrackedTree>(trackers.values());
    }

    List<RuleInfo> getRules(K key) {
        return rules.get(key);
    }

    void putRules(K key, List<RuleInfo> list) {
        rules.put(key, list);
    }

    void remove(K key) {
        trackers.remove(key);
        rules.remove(key);
    }

    Set<K> getKeys() {
        // Returns a copy of the tracker map's keys only, so a key that has rules but no tree is
        // left out.
        return new HashSet<K>(trackers.keySet());
    }
}
