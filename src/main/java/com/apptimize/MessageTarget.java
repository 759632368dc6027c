/*
 * Stores a request target's label and title and copies them to and from JSON after BaseRecord's
 * own fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The target of a request built from a {@link MessageRule}: its label and title (keys hidden, blank).
 */
class MessageTarget extends BaseRecord {
    private String label;
    private String title;

    /**
     * Builds from values; BaseRecord receives null, so nothing is read from JSON.
     */
    MessageTarget(String label, String title) {
        super(null);
        this.label = label;
        this.title = title;
    }

    @Override
    public void readFromJson(JSONObject source) {
        // A missing key leaves the field null, because optString is given null as its fallback.
        label = source.optString("", null);
        title = source.optString("", null);
    }

    @Override
    public void fillJson(JSONObject destination) {
        super.fillJson(destination);
        try {
            destination.put("", title);
            destination.put("", label);
        } catch (JSONException e) {
            throw JsonMapHelper.rethrow(e);
        }
    }
}
