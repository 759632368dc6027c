/*
 * Holds the JSONObject given at construction and returns that same reference from getJson; the tag
 * argument is not stored.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends JsonBase {

    private JSONObject json;

    @Override
    public JSONObject getJson() {
        return this.json;
    }

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    JsonWrapper(JSONObject json, AccessTag tag) {
        this(json);
    }
}
