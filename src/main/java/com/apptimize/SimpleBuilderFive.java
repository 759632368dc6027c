package com.apptimize;

/**
 * A concrete {@link ContextEventBuilder}.
 */
class SimpleBuilderFive extends ContextEventBuilder<SimpleBuilderFive> {

    protected SimpleBuilderFive(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderFive build() {
        return this;
    }

}
