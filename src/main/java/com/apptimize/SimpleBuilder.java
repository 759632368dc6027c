/*
 * Base for builders whose event has no payload of its own. The self type T lets subclass setters
 * chain, and toEvent wraps this builder in an EmptyPayload.
 */
package com.apptimize;

/**
 * Builds an {@link EmptyPayload}: the base fields alone.
 */
public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends AbstractBuilder<T, EmptyPayload> {
    public SimpleBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    public EmptyPayload toEvent() {
        return new EmptyPayload(this);
    }
}
