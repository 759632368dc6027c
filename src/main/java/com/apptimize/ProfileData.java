/*
 * Wraps the profile attribute map and builds a new JSON object from it on each toJson call.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

/**
 * The user's profile as the debug log writes it every second: the attributes DataProvider holds.
 */
class ProfileData {
    private final Map<String, Object> attributes;

    ProfileData(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    JSONObject toJson() {
        return new JSONObject(attributes);
    }
}
