/*
 * Removes the popup element's entry from the tracker's element cache, in the order the task is
 * run.
 */
package com.apptimize;

/**
 * Stops tracking a popup element that went away.
 */
class PopupDetachTask extends Task {
    final ViewTreeTracker owner;
    final ElementRef key;

    PopupDetachTask(ViewTreeTracker owner, ElementRef key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        owner.elementCache.remove(key);
    }
}
