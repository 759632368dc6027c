/*
 * Logs quietly, shuts down the MetadataManager's worker, and only after that saves the manager's
 * state.
 */
package com.apptimize;

class ShutdownTask extends BackgroundTask {
    private final static String tag = "".intern();
    final MetadataManager owner;

    ShutdownTask(MetadataManager owner) {
        this.owner = owner;
    }

    @Override public void run() {
        ApptimizeLogger.debugQuiet(MetadataManager.TAG, tag);
        owner.worker.shutdown();

        owner.saveState();
    }
}
