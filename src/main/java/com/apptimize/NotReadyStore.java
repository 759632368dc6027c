/*
 * Answers the store's reads before its database exists: every read returns empty, zero or null,
 * and nothing is opened or written.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The reads of a {@link DatabaseHelper} whose database does not exist yet (its {@link CreateTask} is
 * scheduled): nothing is stored in it, so it holds no entries and no values.
 */
class NotReadyStore implements DataSource {
    final DatabaseHelper owner;

    NotReadyStore(DatabaseHelper owner) {
        this.owner = owner;
    }

    @Override
    public List<JSONObject> getEntries() {
        // A new list on every call, so a caller may add to it without affecting later calls.
        return new ArrayList<JSONObject>();
    }

    /** Nothing was read in a transaction, so there is nothing to commit. */
    @Override
    public void flush() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    /** Nothing was opened, so there is nothing to close. */
    @Override
    public void reset() {
    }

    @Override
    public JSONObject getSnapshot() {
        // Callers must handle null here, and from lookup, which finds no user id.
        return null;
    }

    @Override
    public String lookup(String userId) {
        return null;
    }
}
