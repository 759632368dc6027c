/*
 * trigger queues a ForceRefreshTask on TaskRunner and returns at once; the refresh runs later on
 * the worker.
 */
package com.apptimize;

/**
 * Asks the SDK's {@link DataProvider} for a forced refresh, run on the worker by {@link ForceRefreshTask}.
 */
final class RefreshTrigger {
    final DataProvider provider;

    RefreshTrigger(DataProvider provider) {
        this.provider = provider;
    }

    void trigger() {
        TaskRunner.execute(LogTags.TAG, new ForceRefreshTask(this));
    }
}
