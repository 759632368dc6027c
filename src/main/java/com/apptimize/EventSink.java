/*
 * Removes duplicate ids using a set guarded by its own monitor, then notifies listeners outside
 * that lock.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the ids of the changes and the names of the events that the tree shows, and tells its
 * listeners of each one the first time it is seen.
 */
public class EventSink {
    private final ViewTreeTracker tracker;
    /**
     * Only grows, so an id reported once is never reported again by this sink.
     */
    private final Set<Object> seen = new HashSet<Object>();
    private final List<NotifierListener> listeners = new CopyOnWriteArrayList<NotifierListener>();

    public EventSink(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    void addListener(NotifierListener listener) {
        listeners.add(listener);
    }

    /** Records that the change or event was shown; null ids (records not yet on the server) are skipped. */
    void send(Object id) {
        if (id == null) {
            return;
        }
        synchronized (seen) {
            // add returns false for a duplicate, so a repeated id returns before any logging or
            // notifying.
            if (!seen.add(id)) {
                return;
            }
        }
        DebugLogger.logValue(ViewTreeTracker.logTag, id);
        // The copy-on-write list lets listeners be added while a send is iterating.
        for (NotifierListener listener : listeners) {
            listener.onShown(id);
        }
    }
}
