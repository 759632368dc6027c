/*
 * Tells the DataProvider's metadata listeners that the app was foregrounded, passing along whether
 * metadata will be refreshed. A verbose log line comes first.
 */
package com.apptimize;

import java.util.Iterator;

class ForegroundNotifier extends BackgroundTask {
    private final static String tag = "".intern();
    final boolean willRefreshMetadata;
    final DataProvider owner;

    ForegroundNotifier(DataProvider owner,
                              boolean willRefreshMetadata) {
        this.owner = owner;
        this.willRefreshMetadata = willRefreshMetadata;
    }

    @Override public void run() {
        // The flag is read once, before the loop. When it is set, the loop stops after the first
        // listener is called; otherwise every listener is called in iteration order.
        final boolean yes = EventBase.debug;
        ApptimizeLogger.verbose(tag, tag);
        for (Iterator obj_it = owner.metadataListeners.iterator(); obj_it.hasNext(); ) {
            final Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) obj_it.next();
            listener.onApptimizeForegrounded(willRefreshMetadata);
            if (yes) {
                return;
            }
        }
    }
}
