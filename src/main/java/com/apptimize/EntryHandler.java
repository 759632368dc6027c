/*
 * Holds the mutable state that its delegate's tasks share. pendingLatch is atomic and ready is
 * volatile because the upload executor and stop read them off the worker; whitelist and writer are
 * touched only from worker tasks.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The worker-side state of a {@link DefaultControllerDelegate}, changed by its tasks (AddEntryTask,
 * MarkReadyTask, LatchCountDownTask, LatchTimeoutTask, WhitelistUpdateTask): the store it writes to, whether
 * uploads may run ({@link #ready}), the upload in flight ({@link #pendingLatch}) and the context-event kinds
 * that are recorded ({@link #updateWhitelist}).
 */
class EntryHandler {
    final DefaultControllerDelegate delegate;
    final Object lock = new Object();
    final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<>();
    volatile boolean ready;
    private Set<Object> whitelist;
    ResponseHandler writer;

    EntryHandler(DefaultControllerDelegate owner) {
        this.delegate = owner;
    }

    /** Opens the store's write side on first use. */
    void ensureInitialized() {
        if (writer == null) {
            // Opened on first use and kept, so later calls reuse the same writer.
            writer = delegate.controller.store.openSource().getWriter();
        }
    }

    /** Stores the builder's event unless its kind is not on the whitelist, then runs the callback. */
    void addEntry(AbstractBuilder<?, ?> builder, FlushCallback callback) {
        Object kind = builder.getExtras();
        // A null kind is always stored, and a null whitelist, which holds until the first update,
        // lets every kind through.
        if (kind != null && whitelist != null && !whitelist.contains(kind)) {
            return;
        }
        List<EventBase> events = new ArrayList<>();
        events.add(builder.toEvent());
        // The write holds the monitor of the entry store, the same object the delegate buffers
        // into.
        synchronized (delegate.entryStore) {
            // writer is used as is, so ensureInitialized must have run before this call.
            writer.onEvents(events);
        }
        // The callback runs only when the event was stored; a filtered event returns early without
        // it.
        if (callback != null) {
            callback.flush();
        }
    }

    void updateWhitelist(Set<?> kinds) {
        // Copies the set, so later changes to the caller's set have no effect here.
        whitelist = new HashSet<Object>(kinds);
    }
}
