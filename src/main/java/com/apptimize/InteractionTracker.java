/*
 * Collects outgoing editor messages in a pending list guarded by this object's lock. start resets
 * the list for a new layout, record and onUriRequested append to it, and flush takes a snapshot,
 * empties the list and sends each entry through SyncManager with the current layout id added.
 * update does not flush directly; it hands a FlushTask to the main-thread scheduler. An image
 * request is recorded and flushed at once.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor's log of what happens on the device: the changes shown, the images asked for and
 * the messages handed on, sent over the live connection, stamped with the layout they belong to.
 */
final class InteractionTracker implements UriRequestListener {
    /** The message keys: hidden strings, blank in this source. */
    private static final String LAYOUT = "".intern();
    /**
     * The key under which a requested image's address is sent.
     */
    private static final String URI_KEY = "".intern();

    private final ViewTreeTracker tracker;
    private final SyncManager syncManager;
    private final Environment environment;
    private final MainThreadScheduler dispatcher;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    /**
     * Set by start and added to every message sent; while it is null, messages go without it.
     */
    private String layout;

    InteractionTracker(ViewTreeTracker tracker, SyncManager syncManager, Environment environment, MainThreadScheduler dispatcher) {
        this.tracker = tracker;
        this.syncManager = syncManager;
        this.environment = environment;
        this.dispatcher = dispatcher;
    }

    /** Begins the log of a new layout from the editor; what was logged for the one before goes. */
    synchronized void start(String layoutId) {
        layout = layoutId;
        pending.clear();
    }

    synchronized void record(JSONObject event) {
        pending.add(event);
    }

    /** Sends what was logged while the SDK is enabled and connected to the editor. */
    void flush() {
        final List<JSONObject> events;
        synchronized (this) {
            // Copies and clears under the lock, then sends outside it, so record can go on while
            // messages go out; anything recorded in the meantime waits for the next flush.
            events = new ArrayList<JSONObject>(pending);
            pending.clear();
        }
        // The list has already been emptied, so with no SyncManager or with the SDK disabled the
        // snapshot is dropped, not kept for later.
        if (syncManager == null || !environment.isEnabled()) {
            return;
        }
        for (JSONObject event : events) {
            try {
                if (layout != null) {
                    event.put(LAYOUT, layout);
                }
                syncManager.sendMessage(event);
            } catch (JSONException e) {
                ApptimizeLogger.warning(ViewTreeTracker.logTag, String.valueOf(event), e);
            }
        }
    }

    /** Brings the trees up to date on the main thread and sends the log. */
    void update() {
        dispatcher.execute(new FlushTask(tracker));
    }

    @Override
    public void onUriRequested(URI uri) {
        try {
            record(new JSONObject().put(URI_KEY, uri.toString()));
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewTreeTracker.logTag, String.valueOf(uri), e);
        }
        flush();
    }
}
