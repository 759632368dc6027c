package com.apptimize;

/**
 * Refreshes the tracked trees when the app's configuration is loaded or changes.
 */
final class PageListener implements ConfigChangeListener {
    private final ViewTreeTracker owner;

    PageListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigChanged() {
        owner.scheduleUpdate();
    }

    @Override
    public void onConfigLoaded() {
        owner.scheduleUpdate();
    }
}
