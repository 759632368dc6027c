/*
 * Single-valued scope; current() always returns CURRENT, and DataProvider.getEntries ignores it.
 */
package com.apptimize;

/**
 * Which configuration entries a lookup covers: those of the configuration in force now.
 */
enum ConfigScope {
    CURRENT;

    static ConfigScope current() {
        return CURRENT;
    }
}
