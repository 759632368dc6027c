/*
 * Collects the values stamped on every event in a builder that types itself, and lets the package
 * read them only through the static readers. Each setter stores its value and returns build(), so
 * a chain such as setUser(u).setUtcTime(t) keeps the subclass type. Nothing checks that the times
 * were set, so an unset time reads as 0.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The base of the event builders: keeps what {@link ApptimizeController} stamps on every event (local, UTC
 * and start time, the resolved user) and makes the event ({@link #toEvent()}), which {@link EventBase}
 * reads through the static readers. The event's timestamp is the UTC time, its elapsed time the UTC time
 * less the start time, its uptime the start time, its index the local time, its count the event's number
 * in this process, and its name the user. Nothing in this source adds to its properties, so they stay empty.
 */
public abstract class AbstractBuilder<T extends AbstractBuilder<T, E>, E extends EventBase> {
    /**
     * Shared by every builder in the process; incrementAndGet gives each builder its own number,
     * starting at 1, even when builders are made on several threads at once.
     */
    private static final AtomicLong numbers = new AtomicLong();

    private final PayloadType type;
    private final Map<String, Object> properties = new HashMap<>();
    private String user;
    private long localTime;
    private long utcTime;
    private long startTime;
    /**
     * Taken when the builder is constructed, not when the event is made, so the count follows the
     * order of construction.
     */
    private final long number = numbers.incrementAndGet();

    protected AbstractBuilder(final PayloadType type) {
        this.type = type;
    }

    /** Returns this builder as its own type, for chained setters. */
    protected abstract T build();

    /** Makes the event from what was set. */
    public abstract E toEvent();

    /** What the event carries beyond its fields (the kind of a context event), or null. */
    public Object getExtras() {
        return null;
    }

    public T setUser(final String user) {
        this.user = user;
        return build();
    }

    public T setLocalTime(final long localTime) {
        this.localTime = localTime;
        return build();
    }

    public T setUtcTime(final long utcTime) {
        this.utcTime = utcTime;
        return build();
    }

    public T setStartTime(final long startTime) {
        this.startTime = startTime;
        return build();
    }

    static PayloadType typeOf(final AbstractBuilder<?, ?> builder) {
        return builder.type;
    }

    static String userOf(final AbstractBuilder<?, ?> builder) {
        return builder.user;
    }

    static long timestampOf(final AbstractBuilder<?, ?> builder) {
        return builder.utcTime;
    }

    static long elapsedOf(final AbstractBuilder<?, ?> builder) {
        // Example: utcTime 5000 and startTime 2000 give 3000; if startTime was never set it is 0,
        // and the elapsed time equals the UTC time.
        return builder.utcTime - builder.startTime;
    }

    static long startTimeOf(final AbstractBuilder<?, ?> builder) {
        return builder.startTime;
    }

    static long countOf(final AbstractBuilder<?, ?> builder) {
        return builder.number;
    }

    static long localTimeOf(final AbstractBuilder<?, ?> builder) {
        return builder.localTime;
    }

    static Map<String, Object> eventPropertiesOf(final AbstractBuilder<?, ?> builder) {
        // Returns the builder's own map rather than a copy, so a change made through it shows in
        // the builder.
        return builder.properties;
    }
}
