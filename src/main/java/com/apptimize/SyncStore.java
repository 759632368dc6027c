/*
 * Each response-handler callback hands its payload to one DatabaseHelper method, together with the
 * database from db(). Reads inherited from the transaction store also go through this db().
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/**
 * The writes to a {@link DatabaseHelper}'s database, each one committed at once: events stored
 * ({@link #onEvents}) and removed once sent ({@link #onJsonEvents}), key/value entries, statements.
 */
class SyncStore extends TransactionStore implements ResponseHandler {
    SyncStore(DatabaseHelper owner) {
        super(owner);
    }

    /**
     * Overriding db() skips the inherited beginTransaction. The inherited private field therefore
     * stays null, so flush and reset do nothing for this store, and reads run outside a
     * transaction too.
     */
    @Override
    SQLiteDatabase db() {
        return owner.openWritable();
    }

    @Override
    public void onPair(String key, String value) {
        owner.insertEntry(db(), key, value);
    }

    @Override
    public void onSingle(String keyValue) {
        owner.runStatement(db(), keyValue);
    }

    @Override
    public void onEvents(List<EventBase> events) {
        owner.insertEvents(db(), events);
    }

    @Override
    public void onJsonEvents(List<JSONObject> events) {
        owner.deleteEvents(db(), events);
    }
}
