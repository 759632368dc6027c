/*
 * A callback interface receiving parsed key-value pairs, single values, and event lists either as
 * event objects or as raw JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives parsed values, events and JSON objects.
 */
public interface ResponseHandler extends DataSource {
    public void onPair(String key, String value);

    public void onSingle(String keyValue);

    public void onEvents(List<EventBase> events);

    public void onJsonEvents(List<JSONObject> events);
}
