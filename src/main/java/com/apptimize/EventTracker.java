/*
 * Writes all of its results into maps and a list passed in by the caller, so the caller reads them
 * after the walk. Variant nodes feed the per-id maps, and leaf nodes feed the per-key maps and the
 * event list. The source stack and the gate are not constructor arguments: they must be set
 * through assignSource and assignEnabled before any accept call, because the accept overrides
 * dereference them.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visitor that, while enabled, records boolean nodes by id and collects keyed entries and event data.
 */
class EventTracker extends DefaultFilter {

    /**
     * Consulted by id when a variant node is recorded and never written here.
     */
    private final Map<Long, EventRecord> pendingById;
    private final Map<Long, EventRecord> resultsById;
    private final Set<Long> seenIds;
    private final Map<String, KeyedNode> entriesByKey;
    private final Map<String, Long> idsByKey;
    private final List<EventData> records;
    private final Environment environment;
    private VariantStack source;
    private FeatureGate enabled;

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] unscrambled = new String[6];
        String[] building = unscrambled;
        String part = "";
        int bits = -1;
        int slot = 0;
        decode:
        for (; ; ) {
            char[] key = part.toCharArray();
            for (int i = 0; i < key.length; ++i) {
                int mask = 0;
                switch (i % 5) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                char in = key[i];
                char out = (char) (in ^ mask);
                key[i] = out;
            }
            part = new String(key).intern();
            // bits runs from -1 to 4, filling slots 0 through 5 in order before the loop exits.
            switch (bits) {
                case 4:
                    building[slot] = part;
                    break decode;
                case 3:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 5;
                    bits = 4;
                    break;
                case 2:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 4;
                    bits = 3;
                    break;
                case 1:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 3;
                    bits = 2;
                    break;
                case 0:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 2;
                    bits = 1;
                    break;
                default:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 1;
                    bits = 0;
                    break;
            }
        }
        strings = unscrambled;
    }

    public EventTracker(Map<Long, EventRecord> pendingById,
                        Map<Long, EventRecord> resultsById,
                        Set<Long> seenIds,
                        Map<String, KeyedNode> entriesByKey,
                        Map<String, Long> idsByKey,
                        List<EventData> records,
                        Environment environment) {
        this.pendingById = pendingById;
        this.resultsById = resultsById;
        this.seenIds = seenIds;
        this.entriesByKey = entriesByKey;
        this.idsByKey = idsByKey;
        this.records = records;
        this.environment = environment;
    }

    private void recordEntry(VariantNode bool) {
        EventRecord record = pendingById.get(bool.getId());
        // When a pending record exists for this id, the new record is built from the node plus
        // that pending record; in debug mode it is rebuilt from the node alone.
        if (null != record) {
            record = EventRecord.create(bool, record);
            if (EventBase.debug) {
                record = EventRecord.create(bool);
            }
        } else {
            record = EventRecord.create(bool);
        }
        // Visiting the same id again overwrites its result, while seenIds holds each id once.
        resultsById.put(bool.getId(), record);
        seenIds.add(bool.getId());
    }

    @Override
    public boolean accept(VariantNode node) {
        // With the gate closed, the node is skipped but still accepted.
        if (enabled.peek()) {
            recordEntry(node);
        }
        return true;
    }

    private void trackEntry(VariantNode bool, LeafNode node) {
        final boolean debug = EventBase.debug;

        if (node instanceof KeyedNode) {
            KeyedNode keyed = (KeyedNode) node;
            String key = keyed.getKey();
            boolean known = entriesByKey.containsKey(key);
            // Example: a second keyed node with key k logs a warning and posts DUPLICATE_KEY, then
            // the puts below make k point to the newer node and its variant id.
            if (known) {
                if (keyed instanceof KeyedLeafNode) {
                    ApptimizeLogger.warning(LogTags.TAG, strings[4] + LeafNode.format(key));
                    if (debug) {
                        ApptimizeLogger.warning(LogTags.TAG, strings[0] + LeafNode.format(key));
                    }
                } else {
                    ApptimizeLogger.warning(LogTags.TAG, strings[0] + LeafNode.format(key));
                }
                environment.getEventRouter().post(EventType.DUPLICATE_KEY, null);
            }
            // The id check only runs for keys not already registered, unless debug is set
            if ((!known || debug) && idsByKey.containsKey(key)) {
                if (keyed instanceof KeyedLeafNode) {
                    ApptimizeLogger.info(LogTags.TAG, strings[3] + LeafNode.format(key) + strings[2]);
                    if (debug) {
                        ApptimizeLogger.info(LogTags.TAG, strings[5] + LeafNode.format(key) + strings[1]);
                    }
                } else {
                    ApptimizeLogger.info(LogTags.TAG, strings[5] + LeafNode.format(key) + strings[1]);
                }
            }
            // For a repeated key the latest node and variant id win in both maps.
            entriesByKey.put(key, keyed);
            idsByKey.put(key, bool.getId());
            // Outside debug mode a keyed node stops here, so the event data of a keyed node is
            // collected only in debug mode; nodes that are not keyed always reach the event check.
            if (!debug) {
                return;
            }
        }

        if (node instanceof EventNode) {
            records.add(((EventNode) node).getEventData());
        }
    }

    @Override
    public boolean accept(LeafNode node) {
        // Tracking needs both a variant on top of the stack and an open gate; the node is accepted
        // either way.
        if (source.peek() != null && enabled.peek()) {
            trackEntry(source.peek(), node);
        }
        return super.accept(node);
    }

    /**
     * Both helpers store the value and return it, so a call can be used inline.
     */
    static VariantStack assignSource(EventTracker tracker, VariantStack source) {
        tracker.source = source;
        return source;
    }

    static FeatureGate assignEnabled(EventTracker tracker, FeatureGate enabled) {
        tracker.enabled = enabled;
        return enabled;
    }
}
