package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry of one active item in a batch that {@link SyncManager#sendBatch} sends.
 */
class SyncEntry extends JSONObject {
    final ActiveItem active;
    final Request context;

    SyncEntry(SyncManager owner, Long id, ActiveItem active, Request context) throws JSONException {
        this.active = active;
        this.context = context;
        put("id", id);
    }
}
