package com.apptimize;

/**
 * A concrete {@link TaggedEventBuilder}.
 */
class SimpleBuilderSeven extends TaggedEventBuilder<SimpleBuilderSeven> {

    protected SimpleBuilderSeven(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderSeven build() {
        return this;
    }
}
