/*
 * One shared instance reads and writes one SharedPreferences file through the application context.
 * getString reads directly, while putString and clear wrap their change in a PreferenceWriter and
 * go through edit. edit opens an editor, lets the writer fill it, and applies it.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value settings, kept in a private SharedPreferences file of its own (not the app's). Edits run one at a
 * time, so a writer that reads before it writes (InstallIdWriter) sees no other edit between.
 */
final class KeyValueStore {
    private static final KeyValueStore instance = new KeyValueStore();

    private KeyValueStore() {
    }

    static KeyValueStore getInstance() {
        return instance;
    }

    String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    void putString(Context context, final String key, final String value) {
        edit(context, new PreferenceWriter() {
            @Override
            public void writePreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    /**
     * Synchronized on the single instance. apply updates the in-memory values before returning and
     * writes to disk in the background, so a later read here already sees the change.
     */
    synchronized void edit(Context context, PreferenceWriter writer) {
        SharedPreferences sharedPreferences = preferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        writer.writePreferences(sharedPreferences, editor);
        editor.apply();
    }

    /** Removes every setting. */
    void clear(Context context) {
        edit(context, new PreferencesClearer(this));
    }

    private static SharedPreferences preferences(Context context) {
        // The file is named after this class's simple name and opened through the application
        // context, so every caller gets the same file whatever Context it passes.
        return context.getApplicationContext().getSharedPreferences(KeyValueStore.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
