/*
 * An immutable pair of a variant id and a walk count.
 */
package com.apptimize;

/**
 * What {@link EventTracker} records of a variant it walked: its id and how many walks saw it.
 */
class EventRecord {
    final long id;
    final int count;

    private EventRecord(long id, int count) {
        this.id = id;
        this.count = count;
    }

    static EventRecord create(VariantNode node) {
        // A first sighting starts the count at 1.
        return new EventRecord(node.getId(), 1);
    }

    /** The record of a variant seen again after the previous record. */
    static EventRecord create(VariantNode node, EventRecord previous) {
        // The id comes from the node and the count from the previous record, so a record with
        // count 2 gives 3.
        return new EventRecord(node.getId(), previous.count + 1);
    }
}
