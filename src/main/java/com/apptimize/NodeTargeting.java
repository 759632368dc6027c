/*
 * Reads a rule's criteria from a JSON array of condition objects, wrapping each condition in a
 * Criterion, and writes them back as an array of each criterion's JSON.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The targeting criteria of a {@link MessageRule}, read from and written to its JSON (key hidden,
 * blank in this source).
 */
class NodeTargeting {
    private final List<Criterion> criteria;

    NodeTargeting(List<Criterion> criteria) {
        // Wraps the given list without copying it, so later changes the caller makes to that list
        // still show through this read-only view.
        this.criteria = Collections.unmodifiableList(criteria);
    }

    static NodeTargeting fromJson(JSONObject json, Environment environment) throws JSONException {
        return new NodeTargeting(readCriteria(json, environment));
    }

    static List<Criterion> readCriteria(JSONObject json, Environment environment) throws JSONException {
        List<Criterion> list = new ArrayList<Criterion>();
        // A missing key or a value that is not an array gives an empty list rather than an error.
        JSONArray array = json.optJSONArray("");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every element must be a JSON object; any other element throws a JSONException
                // and no criteria are returned.
                list.add(new Criterion(RuleCondition.fromJson(array.getJSONObject(i), environment)));
            }
        }
        return list;
    }

    void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (Criterion criterion : criteria) {
            array.put(criterion.toJson());
        }
        // The array holds the criteria in list order and replaces any value already under the key.
        json.put("", array);
    }

    List<Criterion> getFirstList() {
        return criteria;
    }
}
