/*
 * Builds a JSON object that holds only the item's id under one key; the constructor does not read
 * the owner, the active item or the request.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry of one active item in a batch that {@link SyncManager#sendBatch} sends: its id.
 */
class SyncEntry extends JSONObject {
    /** The key of the id: a hidden string, blank in this source. */
    private static final String ID = "".intern();

    SyncEntry(SyncManager owner, Long id, ActiveItem active, Request context) throws JSONException {
        // In org.json, putting a null value removes the key instead of storing it.
        put(ID, id);
    }
}
