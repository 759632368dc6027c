/*
 * Holds one EventData, set at construction and never replaced.
 */
package com.apptimize;

/**
 * A leaf of the config tree carrying the event data a variant sends.
 */
class EventNode extends LeafNode {
    private final EventData eventData;

    EventNode(EventData eventData) {
        this.eventData = eventData;
    }

    EventData getEventData() {
        return eventData;
    }
}
