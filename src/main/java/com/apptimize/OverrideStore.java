/*
 * Keeps two maps keyed by long ids: values, always stored as an unmodifiable map, and overrides, a
 * private HashMap handed out only as a read-only view. fromJson reads two string-keyed JSON maps
 * from entries of the keys table and turns their keys into longs; toJson writes both maps back
 * with the keys turned into strings. refreshValues narrows both maps to a set of enabled ids and
 * reports whether anything changed, and addOverride inserts only where no override exists. Every
 * instance method locks the store.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideStore {
    private Map<Long, Long> overrides;
    private Map<Long, Long> values;

    OverrideStore() {
        this.values = Collections.emptyMap();
        this.overrides = new HashMap<Long, Long>();
    }

    /**
     * Both maps are copied, so later changes by the caller do not reach the store.
     */
    private OverrideStore(Map<Long, Long> values, Map<Long, Long> overrides) {
        this.values = Collections.unmodifiableMap(new HashMap<Long,Long>(values));
        this.overrides = new HashMap<Long, Long>(overrides);
    }

    static OverrideStore fromJson(JSONObject json) throws JSONException {
        final Map<Long, Long> values = parseLongMap(keys[4], json);
        final Map<Long, Long> overrides = parseLongMap(keys[3], json);

        return new OverrideStore(values, overrides);
    }

    private static Map<Long, Long> parseLongMap(final String key, final JSONObject json) throws JSONException {
        final boolean flag = RuntimeFlags.flag;
        // Keys such as "7" and "07" both parse to 7, and the later entry in iteration order wins.
        final Map<String, Long> valuesString = JsonMapHelper.readMap(key, json, Long.class);
        Map<Long, Long> result = new HashMap<Long, Long>();

        for (Map.Entry<String, Long> entry : valuesString.entrySet()) {
            final String keyString = entry.getKey();
            try {
                long id = Long.parseLong(keyString);
                result.put(id, entry.getValue());
            } catch (NumberFormatException exception) {
                // A key that is not a decimal long fails the whole parse, and the bad key is
                // appended to the message.
                throw new JSONException(OverrideStore.keys[0] + keyString);
            }
            if (flag) break;
        }
        return result;
    }

    synchronized JSONObject toJson() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put(OverrideStore.keys[1], mapToJson(values));
        result.put(OverrideStore.keys[2], mapToJson(overrides));

        return result;
    }

    private synchronized JSONObject mapToJson(Map<Long, Long> map) {
        final boolean flag = RuntimeFlags.flag;
        final Map<String, Long> valuesMapString = new HashMap<String, Long>();
        for (Map.Entry<Long, Long> valueEntry : map.entrySet()) {
            // Keys become decimal strings, the form parseLongMap reads back.
            final String keyString = String.valueOf(valueEntry.getKey());
            valuesMapString.put(keyString, valueEntry.getValue());
            if (flag) break;
        }

        return new JSONObject(valuesMapString);
    }

    /**
     * Example: values {1:5, 2:7}, enabled {1, 3}, default 0 gives values {1:5, 3:0}, drops id 2
     * and returns true. A null set empties both maps.
     */
    synchronized boolean refreshValues(Set<Long> enabledExperiments, long notRunningDefaultValue) {
        final boolean flag = RuntimeFlags.flag;
        final Map<Long, Long> newValues = new HashMap<Long, Long>();
        final Map<Long, Long> newOverrides = new HashMap<Long, Long>();

        if (enabledExperiments != null) {
            for (Long key : enabledExperiments) {
                if (values.containsKey(key)) {
                    newValues.put(key, values.get(key));
                    if (flag) {
                        newValues.put(key, notRunningDefaultValue);
                    }
                } else {
                    newValues.put(key, notRunningDefaultValue);
                }
                if(overrides.containsKey(key)) {
                    newOverrides.put(key, overrides.get(key));
                }
                if (flag) break;
            }
        }

        boolean changed = false;
        
        // Map equality compares contents, so the maps are replaced only on a real change, and the
        // result is false when nothing differs.
        if (!values.equals(newValues)) {
            // Ensure the map cannot be modified once it has been stored
            values = Collections.unmodifiableMap(newValues);
            changed = true;
        }
        
        if (!overrides.equals(newOverrides)) {
            overrides = newOverrides;
            changed = true;
        }
        
        return changed;
    }

    /**
     * Stores the hash argument under the id; an existing override is kept and the call returns
     * false.
     */
    synchronized boolean addOverride(long defectId, long effectivePercentage, long hash) {
        if (!overrides.containsKey(defectId)) {
            overrides.put(defectId, hash);
            return true;
        }
        return false;
    }

    synchronized boolean hasOverride(long defectId) {
        return overrides.containsKey(defectId);
    }

    /**
     * The stored map is unmodifiable and is replaced rather than changed, so a returned map stays
     * a fixed snapshot.
     */
    synchronized Map<Long, Long> getValues() {
        return values;
    }

    synchronized Map<Long, Long> getOverrides() {
        // A live read-only view: later addOverride calls show through it, but after refreshValues
        // swaps the map, the view still shows the old one.
        return Collections.unmodifiableMap(overrides);
    }
    private static final String[] keys;
    static {
        final String[] encoded = { "", "", "", "", "" };
        keys = new String[encoded.length];
        // Each character is XORed with one of five key characters chosen by its index mod 5, and
        // the results are interned into keys in the same order.
        for (int index = 0; index < encoded.length; index++) {
            final char[] charArray = encoded[index].toCharArray();
            // XOR-decode each character
            int i = 0;
            while (i < charArray.length) {
                final char c = charArray[i];
                final int n = i % 5;
                char c2 = '\0';
                switch (n) {
                    case 0: {
                        c2 = 'F';
                        break;
                    }
                    case 1: {
                        c2 = 'F';
                        break;
                    }
                    case 2: {
                        c2 = '$';
                        break;
                    }
                    case 3: {
                        c2 = '|';
                        break;
                    }
                    default: {
                        c2 = '/';
                        break;
                    }
                }
                charArray[i] = (char)(c ^ c2);
                i++;
            }
            keys[index] = new String(charArray).intern();
        }
    }
}
