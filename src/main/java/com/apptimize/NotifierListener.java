/*
 * Records each shown change as a one-key JSON object in the tracker's interaction tracker.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the editor through the tracker's interaction log of each change the tree shows.
 */
class NotifierListener {
    /** The interaction's key: a hidden string, blank in this source. */
    private static final String SHOWN = "".intern();
    private final ViewTreeTracker tracker;

    NotifierListener(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    void onShown(Object id) {
        try {
            // If building the object fails, the id is logged and the record is skipped; nothing is
            // thrown to the caller.
            tracker.interactionTracker.record(new JSONObject().put(SHOWN, id));
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewTreeTracker.logTag, String.valueOf(id), e);
        }
    }
}
