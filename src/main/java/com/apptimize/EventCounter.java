/*
 * Keeps a cached count, guarded by the instance's monitor, and writes every increment straight
 * back to the shared preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * The count of the events of one {@link Registry}, kept in SharedPreferences so that the app's processes
 * see one count; {@link #reload()} reads what another process wrote.
 */
class EventCounter {
    private final SharedPreferences preferences;
    private final String key;
    private long count;

    EventCounter(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
        reload();
    }

    synchronized void reload() {
        count = preferences.getLong(key, 0L);
    }

    synchronized long getCount() {
        return count;
    }

    synchronized void increment() {
        // Reloads first so that an increment written by another process is not lost: a cached 5
        // with a stored 7 gives 8.
        reload();
        count++;
        // commit writes synchronously, so the new value is stored before increment returns.
        preferences.edit().putLong(key, count).commit();
    }
}
