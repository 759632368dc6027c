/*
 * Holds the identity fields of a debug log's session and writes them as a JSON object with fixed
 * keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a debug log's session is about: the app key, device, user and app version (DataProvider).
 */
class SessionData {
    private final String appKey;
    private final String deviceId;
    private final String userId;
    private final String appVersion;

    SessionData(String appKey, String deviceId, String userId, String appVersion) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.userId = userId;
        this.appVersion = appVersion;
    }

    JSONObject toJson() throws JSONException {
        // org.json's put with a null value removes the key, so a null field is left out of the
        // JSON rather than written as null.
        return new JSONObject()
                .put("appKey", appKey)
                .put("deviceId", deviceId)
                .put("userId", userId)
                .put("appVersion", appVersion);
    }
}
