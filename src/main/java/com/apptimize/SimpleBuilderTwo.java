package com.apptimize;

/**
 * An event builder that converts into a {@link TimingEventPayload}.
 */
class SimpleBuilderTwo extends TimedEventBuilder<SimpleBuilderTwo> {

    protected SimpleBuilderTwo(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderTwo build() {
        return this;
    }
}
