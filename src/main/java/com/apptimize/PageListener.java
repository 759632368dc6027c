package com.apptimize;

/**
 * Has the tracker take the app's configuration into its trees when it is loaded or changes.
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
        owner.requestRefresh(false);
    }
}
