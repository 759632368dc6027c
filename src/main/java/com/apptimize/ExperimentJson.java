/*
 * Is itself the JSON object, filled in its constructor, so no separate conversion step follows.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of an {@link ExperimentConfig}: its variants, name and key (keys hidden, blank).
 */
class ExperimentJson extends JSONObject {
    ExperimentJson(ExperimentConfig config) {
        try {
            JSONArray variants = new JSONArray();
            for (EventData data : config.variants) {
                // Variants keep the config's order; a JSONException is turned into an unchecked
                // exception through JsonMapHelper.
                variants.put(data.toJson());
            }
            put("", variants);
            put("", config.name);
            put("", config.key);
        } catch (JSONException e) {
            throw JsonMapHelper.rethrow(e);
        }
    }
}
