/*
 * Closes TimerEventBuilder's self-typed chain: build returns this, so chained setter calls keep
 * the concrete type.
 */
package com.apptimize;

/**
 * An event builder that converts into a {@link TimingPayload}.
 */
class ConcreteTimerEventBuilder extends TimerEventBuilder<ConcreteTimerEventBuilder> {

    protected ConcreteTimerEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteTimerEventBuilder build() {
        return this;
    }
}
