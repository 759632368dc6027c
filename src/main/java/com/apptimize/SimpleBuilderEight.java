package com.apptimize;

/**
 * A concrete {@link CountEventBuilder}.
 */
class SimpleBuilderEight extends CountEventBuilder<SimpleBuilderEight> {

    protected SimpleBuilderEight(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderEight build() {
        return this;
    }
}
