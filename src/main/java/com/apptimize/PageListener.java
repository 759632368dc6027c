/*
 * Asks the tracker for a refresh whenever the configuration changes and does nothing on the load
 * notice, so a first load leads to one refresh, not two.
 */
package com.apptimize;

/**
 * Has the tracker take the app's configuration into its trees each time it changes, its first load included.
 */
final class PageListener implements ConfigChangeListener {
    private final ViewTreeTracker owner;

    PageListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigChanged() {
        owner.requestRefresh(false);
    }

    @Override
    public void onConfigLoaded() {
        // the first load is told as a change too, right after, and that asks for the refresh
    }
}
