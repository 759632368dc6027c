/*
 * Holds a registry name with its expected and actual counts and, when run, only logs them as a
 * warning under RemoteServiceClient's tag.
 */
package com.apptimize;

/**
 * Runs when a registry's count has not reached the count the service announced within its time:
 * reports the counts that differ.
 */
class RefreshTimeoutTask implements Runnable {
    final RemoteServiceClient owner;
    final String registryName;
    final long expectedCount;
    final long actualCount;

    RefreshTimeoutTask(RemoteServiceClient owner, String registryName, long expectedCount, long actualCount) {
        this.owner = owner;
        this.registryName = registryName;
        this.expectedCount = expectedCount;
        this.actualCount = actualCount;
    }

    @Override
    public void run() {
        // Example: registry r expecting 5 but holding 3 logs r 5 3.
        ApptimizeLogger.warning(RemoteServiceClient.TAG, registryName + ' ' + expectedCount + ' ' + actualCount);
    }
}
