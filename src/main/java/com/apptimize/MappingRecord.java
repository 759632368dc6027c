/*
 * Holds one attribute change as an event name, a mapper name and a value, and copies them to and
 * from a JSON object alongside the fields BaseRecord handles.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change of one attribute of a view, aimed at the view by the path of its {@link EventData}:
 * the attribute's name (its event), the mapper that reads the value, and the value.
 */
public class MappingRecord extends BaseRecord {
    private String event;
    private String mapperName;
    private Object value;

    /**
     * Builds a record from values; BaseRecord gets null instead of JSON to read.
     */
    MappingRecord(String event, String mapperName, Object value) {
        super(null);
        this.event = event;
        this.mapperName = mapperName;
        this.value = value;
    }

    /**
     * BaseRecord reads the JSON first, then this record fills its own fields from the same object.
     */
    MappingRecord(JSONObject json) {
        super(json);
        readFromJson(json);
    }

    public String getEvent() {
        return event;
    }

    public String getMapperName() {
        return mapperName;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void readFromJson(JSONObject source) {
        // When a key is missing, org.json's optString and opt give an empty string for each name
        // and null for the value.
        event = source.optString(Keys.EVENT);
        mapperName = source.optString(Keys.MAPPER);
        value = source.opt(Keys.VALUE);
    }

    @Override
    public void fillJson(JSONObject destination) {
        // The base fields are written first; with org.json, putting a null value removes that key
        // instead of writing null.
        super.fillJson(destination);
        try {
            destination.put(Keys.EVENT, event);
            destination.put(Keys.MAPPER, mapperName);
            destination.put(Keys.VALUE, value);
        } catch (JSONException e) {
            // fillJson declares no checked exception, so the JSONException goes through
            // JsonMapHelper.rethrow and leaves as an unchecked one.
            throw JsonMapHelper.rethrow(e);
        }
    }

    /** The record's JSON keys: hidden strings, blank in this source. */
    static final class Keys {
        static final String EVENT = "".intern();
        static final String MAPPER = "".intern();
        static final String VALUE = "".intern();
    }
}
