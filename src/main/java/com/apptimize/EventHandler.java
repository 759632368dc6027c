/*
 * Holds a registry store and an optional in-process channel; whether events stay local depends
 * only on that channel being non-null.
 */
package com.apptimize;

import android.os.Message;

/**
 * Where an {@link EventReporter}'s events go: to the {@link Registry}s of this process, and, when the
 * handler is local, to the message channel of this process instead of {@link ApptimizeService}.
 */
class EventHandler {
    /**
     * Static and mutable, so one value is shared by every handler.
     */
    static boolean debugMode;
    private final RegistryStore registries;
    private final MessageChannel local;

    /** @param local the channel that handles events in this process, or null to send them to the service */
    EventHandler(RegistryStore registries, MessageChannel local) {
        this.registries = registries;
        this.local = local;
    }

    boolean isLocal() {
        return local != null;
    }

    void handleEvent(Message message) {
        // Needs a local channel: with a null one this throws NullPointerException, so check
        // isLocal first.
        local.dispatch(message);
    }

    void handleError(Message message) {
        // Errors go out through send, while events go through dispatch.
        local.send(message);
    }

    Registry getRegistry(String name) {
        return registries.getRegistry(name);
    }
}
