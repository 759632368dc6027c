/*
 * Collects event builders and optional callbacks under one lock. writeToStore turns all the
 * builders into events, writes them in one batch, clears them and then runs the callbacks.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Events held in memory before they reach the store: DEFERRED ones, DIRECT ones not uploaded, and those
 * recorded while the SDK is disabled. {@link #writeToStore()} writes them to the store; {@link #size()} counts those still held.
 */
class PendingBuffer {
    private final Store store;
    private final List<AbstractBuilder<?, ?>> builders = new ArrayList<>();
    private final List<FlushCallback> callbacks = new ArrayList<>();

    PendingBuffer(Store store) {
        this.store = store;
    }

    synchronized void add(String tag, AbstractBuilder<?, ?> builder, FlushCallback callback) {
        ApptimizeLogger.debugQuiet(tag, String.valueOf(AbstractBuilder.typeOf(builder)));
        builders.add(builder);
        // A null callback is allowed and is simply not kept.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    synchronized void writeToStore() {
        // With no builders nothing is written, and any queued callbacks wait for a later write.
        if (builders.isEmpty()) {
            return;
        }
        List<EventBase> events = new ArrayList<>();
        for (AbstractBuilder<?, ?> builder : builders) {
            events.add(builder.toEvent());
        }
        // If converting or writing throws, nothing is cleared, so the builders and callbacks stay
        // for the next attempt.
        store.openSource().getWriter().onEvents(events);
        builders.clear();
        // The callbacks run from a copy after the list is cleared, so one that calls add during
        // flush does not disturb the loop; they run while the lock is still held.
        List<FlushCallback> written = new ArrayList<>(callbacks);
        callbacks.clear();
        for (FlushCallback callback : written) {
            callback.flush();
        }
    }

    synchronized int size() {
        return builders.size();
    }
}
