/*
 * Static helpers over org.json. toMap and toValue convert recursively, readMap builds on toMap to
 * read a typed map, areEqual compares values after the same conversion, and rethrow throws checked
 * exceptions without declaring them. The class holds no state and cannot be instantiated.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON objects into maps (nested objects into maps, arrays into lists) and compares values.
 */
final class JsonMapHelper {
    private JsonMapHelper() {
    }

    static Map<String, Object> toMap(JSONObject json) {
        // A LinkedHashMap keeps the keys in the order the JSONObject iterates them.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through as they
        // are.
        return value == JSONObject.NULL ? null : value;
    }

    /** The object under the key as a map whose values are of the given type; numbers are converted. */
    static <T> Map<String, T> readMap(String key, JSONObject json, Class<T> type) throws JSONException {
        Map<String, T> map = new LinkedHashMap<String, T>();
        for (Map.Entry<String, Object> entry : toMap(json.getJSONObject(key)).entrySet()) {
            Object value = entry.getValue();
            // Numbers are converted to the requested type: 5 read as Long gives 5L, 2.7 read as
            // Long gives 2, and 3 read as Double gives 3.0. For other types, numbers stay
            // unchanged, so an Integer read as String fails the check below.
            if (value instanceof Number && type == Long.class) {
                value = ((Number) value).longValue();
            } else if (value instanceof Number && type == Double.class) {
                value = ((Number) value).doubleValue();
            }
            // A null entry is kept as null; any other value not of the type, such as a string read
            // as Long, throws with the offending key as the message. A missing key has already
            // thrown from getJSONObject.
            if (value != null && !type.isInstance(value)) {
                throw new JSONException(entry.getKey());
            }
            map.put(entry.getKey(), type.cast(value));
        }
        return map;
    }

    /** Whether two values are equal; JSON objects and arrays by their contents. */
    static boolean areEqual(Object a, Object b) {
        // Both sides are converted first, so a JSONObject and an equal Map, or a JSONArray and an
        // equal List, compare by their contents.
        return ValueComparator.deepEquals(toValue(a), toValue(b));
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so any Throwable, checked or not, is thrown as
        // it is. The declared RuntimeException return lets callers write throw rethrow(e), so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
