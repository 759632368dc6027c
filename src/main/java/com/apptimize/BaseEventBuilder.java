/*
 * Builder base whose toEvent wraps the builder itself in an EmptyEvent; the payload type passes
 * straight up to AbstractBuilder.
 */
package com.apptimize;

/**
 * Builds an {@link EmptyEvent}: the base fields alone.
 */
public abstract class BaseEventBuilder<T extends BaseEventBuilder<T>> extends AbstractBuilder<T, EmptyEvent> {
    public BaseEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    public EmptyEvent toEvent() {
        return new EmptyEvent(this);
    }
}
