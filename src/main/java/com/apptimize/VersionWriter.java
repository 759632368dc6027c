/*
 * Writes the given build version as one string entry into the editor it is handed; committing or
 * applying the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the app's build version where AppUtils.getStoredVersion reads it.
 */
class VersionWriter implements PreferenceWriter {
    final String buildVersion;

    VersionWriter(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    @Override
    public void writePreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(AppUtils.STRINGS[38], buildVersion);
    }
}
