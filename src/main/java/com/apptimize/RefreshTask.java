/*
 * Refreshes metadata when the environment is enabled. It marks the manager refreshing and stale,
 * fetches, falls back to cached metadata on failure, saves state either way, then clears the
 * refreshing flag.
 */
package com.apptimize;

class RefreshTask extends BackgroundTask {
    private final static String tag = "".intern();
    final Environment env;
    final MetadataManager owner;

    RefreshTask(MetadataManager owner, Environment env) {
        this.owner = owner;
        this.env = env;
    }

    @Override public void run() {
        if (!env.isEnabled()) {
            return;
        }

        owner.setFlags(MetadataFlag.REFRESHING, true, MetadataFlag.STALE, true, MetadataFlag.UP_TO_DATE, false);

        final boolean success = owner.fetchMetadata();

        if (!success) {
            ApptimizeLogger.warning(MetadataManager.TAG, tag);
            owner.useCachedMetadata();
        }

        owner.saveState();

        // STALE ends up true only when the fetch failed, for example false after a successful
        // fetch.
        owner.updateFlags(MetadataFlag.REFRESHING, false, MetadataFlag.STALE, !success);
    }
}
