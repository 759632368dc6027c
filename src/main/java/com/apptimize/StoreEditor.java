/*
 * Holds the ConfigManager it was created for; it declares no methods.
 */
package com.apptimize;

/**
 * An editor of a {@link ConfigManager}'s flags, as {@link ConfigManager#newEditor()} hands it out.
 */
class StoreEditor {
    private final ConfigManager manager;

    StoreEditor(ConfigManager manager) {
        this.manager = manager;
    }
}
