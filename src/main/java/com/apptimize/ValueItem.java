/*
 * Wraps one raw JSON element, and converts whole lists to and from a JSONArray while keeping their
 * order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One value of a {@link ListVariant}'s list.
 */
class ValueItem {
    final Object value;

    ValueItem(Object value) {
        this.value = value;
    }

    static JSONArray toJson(List<ValueItem> items) {
        JSONArray array = new JSONArray();
        for (ValueItem item : items) {
            array.put(item.value);
        }
        return array;
    }

    static List<ValueItem> fromJson(JSONArray array) throws JSONException {
        List<ValueItem> items = new ArrayList<ValueItem>();
        for (int i = 0; i < array.length(); i++) {
            // Elements are kept as org.json returns them, so nested arrays and objects stay
            // JSONArray and JSONObject.
            items.add(new ValueItem(array.get(i)));
        }
        return items;
    }
}
