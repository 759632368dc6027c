/*
 * Sets the EntryHandler's ready flag only after ensureInitialized returns, so this task never
 * marks the handler ready before initialization.
 */
package com.apptimize;

class MarkReadyTask extends BackgroundTask {
    final EntryHandler owner;

    MarkReadyTask(EntryHandler owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.ensureInitialized();
        owner.ready = true;
    }
}
