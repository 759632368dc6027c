package com.apptimize;

/**
 * An event builder that converts into a {@link TimingPayload}.
 */
class SimpleBuilderFour extends TimerEventBuilder<SimpleBuilderFour> {

    protected SimpleBuilderFour(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderFour build() {
        return this;
    }
}
