/*
 * Contract for writing values to SharedPreferences through a supplied editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferenceWriter {
    public void writePreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor);
}
