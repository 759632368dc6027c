/*
 * Keeps one copy-on-write list of handlers per event type in a concurrent map.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Routes the SDK's internal events to the handlers subscribed to their type.
 */
final class EventRouter {
    private final Map<EventType, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();

    void subscribe(EventType type, Consumer<Object> handler) {
        // computeIfAbsent creates each type's list once, even when two threads subscribe at the
        // same time.
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void post(EventType type, Object payload) {
        ApptimizeLogger.debugQuiet(LogTags.TAG, type + " " + payload);
        // Handlers run on the posting thread in subscription order. A type with no subscribers is
        // only logged, and a handler that throws stops those after it.
        for (Consumer<Object> handler : handlers.getOrDefault(type, List.of())) {
            handler.accept(payload);
        }
    }
}
