package com.apptimize;

/**
 * Stops tracking a popup element that went away.
 */
class PopupDismissListener extends Counter {
    final ViewTreeTracker owner;
    final ElementRef key;

    PopupDismissListener(ViewTreeTracker owner, ElementRef key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        owner.elementCache.remove(key);
    }
}
