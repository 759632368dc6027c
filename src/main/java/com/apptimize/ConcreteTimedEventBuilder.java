/*
 * Closes TimedEventBuilder's self-typed chain: build returns this, so chained setter calls keep
 * the concrete type.
 */
package com.apptimize;

/**
 * An event builder that converts into a {@link TimingEventPayload}.
 */
class ConcreteTimedEventBuilder extends TimedEventBuilder<ConcreteTimedEventBuilder> {

    protected ConcreteTimedEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteTimedEventBuilder build() {
        return this;
    }
}
