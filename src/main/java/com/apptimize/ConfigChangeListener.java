/*
 * DataProvider.applyConfig calls onConfigLoaded only for the first config, then onConfigChanged
 * for every config.
 */
package com.apptimize;

/**
 * Told when the configuration changes and when it has been loaded.
 */
interface ConfigChangeListener {
    void onConfigChanged();

    void onConfigLoaded();
}
