/*
 * Opens the writable database on first use and begins a transaction at that moment; every read
 * then shares that transaction until reset ends it. flush only marks the transaction successful. A
 * caller must therefore call flush before reset to commit, and reset without flush rolls the work
 * back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/**
 * The reads of a {@link DatabaseHelper}'s database, in one transaction: {@link #flush()} marks it done and
 * {@link #reset()} ends it.
 */
class TransactionStore implements DataSource {
    final DatabaseHelper owner;
    private SQLiteDatabase db;

    TransactionStore(DatabaseHelper owner) {
        this.owner = owner;
    }

    SQLiteDatabase db() {
        // The field is null before the first read and again after reset, so the first read after a
        // reset opens a new transaction.
        if (db == null) {
            db = owner.openWritable();
            db.beginTransaction();
        }
        return db;
    }

    @Override
    public List<JSONObject> getEntries() {
        return owner.loadAll(db());
    }

    @Override
    public void flush() {
        // If no transaction is open, flush does nothing.
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    @Override
    public int getCount() {
        return owner.count(db());
    }

    @Override
    public void reset() {
        if (db != null) {
            db.endTransaction();
            // Clearing the field lets the next call to db() start a new transaction.
            db = null;
        }
    }

    @Override
    public JSONObject getSnapshot() {
        return owner.loadLatest(db());
    }

    @Override
    public String lookup(String userId) {
        return owner.queryValue(db(), userId);
    }
}
