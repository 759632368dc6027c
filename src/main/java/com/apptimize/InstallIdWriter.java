/*
 * Reads and writes within one preferences edit, so the check for a stored id and the storing of a
 * new one cannot be split by another edit made through KeyValueStore.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Makes this install's id once: keeps the stored one if there is one, else stores a new random id.
 * The id is handed back through the reference AppUtils.getStoredInstallId reads.
 */
class InstallIdWriter implements PreferenceWriter {
    final AtomicReference<String> installId;

    InstallIdWriter(AtomicReference<String> installId) {
        this.installId = installId;
    }

    @Override
    public void writePreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        String id = sharedPreferences.getString(AppUtils.STRINGS[24], null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(AppUtils.STRINGS[24], id);
        }
        // Set in both branches, so a reader of the reference after the edit always gets an id,
        // whether stored or new.
        installId.set(id);
    }
}
