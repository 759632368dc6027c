package com.apptimize;

/**
 * An event builder that converts into a {@link TimingEventPayload}.
 */
class ConcreteTimedEventBuilder extends TimedEventBuilder<ConcreteTimedEventBuilder> {

    protected ConcreteTimedEventBuilder(final PayloadType e) {
        super(e);
    }

    @Override
    protected ConcreteTimedEventBuilder build() {
        return this;
    }
}
