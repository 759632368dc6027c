/*
 * Passes a new whitelist set to the EntryHandler after ensureInitialized, so this update always
 * follows initialization.
 */
package com.apptimize;

import java.util.Set;

class WhitelistUpdateTask extends BackgroundTask {
    final Set whitelist;
    final EntryHandler owner;

    WhitelistUpdateTask(EntryHandler owner, Set whitelist) {
        this.owner = owner;
        this.whitelist = whitelist;
    }

    @Override public void run() {
        owner.ensureInitialized();
        owner.updateWhitelist(whitelist);
    }
}
