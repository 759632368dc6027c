package com.apptimize;

/**
 * A concrete {@link ExperimentRequestBuilder}.
 */
class ConcreteRequestBuilder extends ExperimentRequestBuilder<ConcreteRequestBuilder> {
    protected ConcreteRequestBuilder(final EventType2 type) {
        super(type);
    }

    @Override
    protected ConcreteRequestBuilder build() {
        return this;
    }
}
