/*
 * A preference writer that clears every entry through the editor it is given. It only calls clear,
 * so the caller must apply or commit the editor for the clearing to take effect.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceWriter
{
    final KeyValueStore store;
    
    PreferencesClearer(final KeyValueStore store) {
        this.store = store;
    }
    
    @Override
    public void writePreferences(final SharedPreferences sharedPreferences, final SharedPreferences.Editor editor) {
        editor.clear();
    }
}
