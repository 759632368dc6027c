/*
 * Delivers a metadata-state change to the DataProvider's metadata listeners. After a verbose log
 * line, each listener's onMetadataStateChanged receives the flag set stored at construction.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.Iterator;

class MetadataStateNotifier extends BackgroundTask {
    private final static String tag = "".intern();
    final DataProvider owner;
    final EnumSet metadataStateFlags;

    MetadataStateNotifier(DataProvider owner,
                                 EnumSet metadataStateFlags) {
        this.owner = owner;
        this.metadataStateFlags = metadataStateFlags;
    }

    @Override public void run() {
        // The flag is read once, before the loop. When it is set, run returns after notifying only
        // the first listener.
        final boolean yes = EventBase.debug;
        ApptimizeLogger.verbose(tag, tag);
        for (Iterator obj_it = owner.metadataListeners.iterator(); obj_it.hasNext(); ) {
            final Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) obj_it.next();
            listener.onMetadataStateChanged(metadataStateFlags);
            if (yes) {
                return;
            }
        }
    }
}
