/*
 * Wraps an unmodifiable copy of a property map and offers a scored match against another rule,
 * plus conversion to and from JSON arrays. compare checks only this rule's own properties, so
 * extra properties on the other side never lower the score.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule described by a map of properties: a step of a view path, or the properties a targeting
 * map condition asks for.
 */
class RuleInfo {
    private final Map<String, Object> properties;

    RuleInfo(Map<String, ?> properties) {
        // Copies into a LinkedHashMap before wrapping, so later changes to the caller's map never
        // reach this rule, and key order is kept.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
    }

    /**
     * 0 when every property of this rule is found with an equal value in the other one, else the
     * negative count of the properties missing or different.
     */
    int compare(RuleInfo other, RuleCompareOptions options) {
        int missing = 0;
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object theirs = other.properties.get(entry.getKey());
            // Both sides are compared as strings, so the Integer 3 and the String "3" match; with
            // ignoreCase, "Button" matches "button".
            String mine = String.valueOf(entry.getValue());
            // A key the other rule lacks counts as a miss, so two misses, for example, give -2.
            if (theirs == null || !(options.ignoreCase ? mine.equalsIgnoreCase(String.valueOf(theirs))
                    : mine.equals(String.valueOf(theirs)))) {
                missing++;
            }
        }
        return -missing;
    }

    static List<RuleInfo> fromJsonArray(JSONArray array) throws JSONException {
        List<RuleInfo> list = new ArrayList<RuleInfo>();
        for (int i = 0; i < array.length(); i++) {
            // Each array element must be an object; any other element throws JSONException.
            list.add(new RuleInfo(JsonMapHelper.toMap(array.getJSONObject(i))));
        }
        return list;
    }

    static JSONArray toJsonArray(List<RuleInfo> list) {
        JSONArray array = new JSONArray();
        for (RuleInfo info : list) {
            array.put(new JSONObject(info.properties));
        }
        return array;
    }
}
