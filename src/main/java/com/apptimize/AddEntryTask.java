/*
 * Adds one entry when the task runs. If the environment is enabled, the owning handler first
 * initializes and then adds the entry itself. Otherwise the builder and flush callback go straight
 * to the delegate's entry store.
 */
package com.apptimize;

class AddEntryTask extends BackgroundTask {
    private final static String tag = "".intern();
    final AbstractBuilder entryToAddBuilder;
    final FlushCallback entryStoreFlushing;
    final EntryHandler owner;

    AddEntryTask(EntryHandler owner, AbstractBuilder entryToAddBuilder, FlushCallback entryStoreFlushing) {
        this.owner = owner;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override public void run() {
        if (owner.delegate.environment.isEnabled()) {
            owner.ensureInitialized();
            owner.addEntry(entryToAddBuilder, entryStoreFlushing);
            // When EventBase.debug is set, an enabled run does not return here, so the entry is
            // also written to the entry store.
            if (!EventBase.debug) {
                return;
            }
        }
        owner.delegate.entryStore.add(tag, entryToAddBuilder, entryStoreFlushing);
    }
}
