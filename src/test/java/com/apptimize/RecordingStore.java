/*
 * Keeps events in memory and plays every storage role at once: openSource, getWriter and getReader
 * all return this object, so what onEvents writes is exactly what getCount and getEntries read
 * back. Removals from onJsonEvents go to a separate list. reload empties stored, flush and reset
 * do nothing, the key/value reads give null, and key/value writes throw.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: the event database can't be opened in this source (its name and SQL are blank hidden strings), so
 * the rule tests hand the controller this {@link Store}, which keeps in memory the events stored and those removed
 * once sent, and whose reads give them back in the order they came.
 */
public final class RecordingStore implements Store, StoreAccess, ResponseHandler {
    /** The events stored. */
    public final List<EventBase> stored = new CopyOnWriteArrayList<>();
    /** The events the controller removed after an upload the server took. */
    public final List<JSONObject> removed = new CopyOnWriteArrayList<>();

    /**
     * All three roles are this one object, so the writer and the reader share the same lists.
     */
    @Override public StoreAccess openSource() { return this; }
    @Override public ResponseHandler getWriter() { return this; }
    @Override public DataSource getReader() { return this; }
    @Override public void onEvents(List<EventBase> events) { stored.addAll(events); }
    /**
     * Removed events are only appended here and never taken out of stored, so getCount still
     * counts them.
     */
    @Override public void onJsonEvents(List<JSONObject> events) { removed.addAll(events); }
    @Override public int getCount() { return stored.size(); }

    @Override
    public List<JSONObject> getEntries() {
        // Builds a new list on each call, converting events in stored order with toFullJson.
        List<JSONObject> out = new ArrayList<>();
        for (EventBase event : stored) {
            try {
                out.add(event.toFullJson());
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked, so an event that cannot be written fails
                // the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    // No transactions and no key/value entries here: the controller's event paths do not use them.
    @Override public void flush() { }
    @Override public void reset() { }
    /**
     * Drops every stored event, so getCount is 0 afterwards; removed is left as it was.
     */
    @Override public void reload() { stored.clear(); }
    @Override public JSONObject getSnapshot() { return null; }
    @Override public String lookup(String userId) { return null; }
    /**
     * Key/value writes throw so that any use of them fails the test at once.
     */
    @Override public void onPair(String key, String value) { throw new UnsupportedOperationException(); }
    @Override public void onSingle(String keyValue) { throw new UnsupportedOperationException(); }
}
