package com.apptimize;

/**
 * Runs when a registry's count has not reached the count the service announced within its time:
 * reports the counts that differ.
 */
class RefreshTimeoutTask implements Runnable {
    final RemoteServiceClient owner;
    final String ruleKey;
    final long version;
    final long latest;

    RefreshTimeoutTask(RemoteServiceClient owner, String ruleKey, long version, long latest) {
        this.owner = owner;
        this.ruleKey = ruleKey;
        this.version = version;
        this.latest = latest;
    }

    @Override
    public void run() {
        ApptimizeLogger.warning(RemoteServiceClient.TAG, ruleKey + ' ' + version + ' ' + latest);
    }
}
