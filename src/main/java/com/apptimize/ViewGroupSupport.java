/*
 * A group counts as supported only when it is an AdapterView; every other ViewGroup, and null,
 * gives false.
 */
package com.apptimize;

import android.widget.AdapterView;
import android.view.ViewGroup;

/**
 * Which groups place their children by adapter position, so their children are found by position.
 */
final class ViewGroupSupport {
    private ViewGroupSupport() {
    }

    static boolean isSupported(ViewGroup group) {
        return group instanceof AdapterView;
    }
}
