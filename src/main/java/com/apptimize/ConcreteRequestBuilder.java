/*
 * Closes ExperimentRequestBuilder's self-typed chain: build returns this, so chained calls keep
 * the concrete type.
 */
package com.apptimize;

/**
 * A concrete {@link ExperimentRequestBuilder}.
 */
class ConcreteRequestBuilder extends ExperimentRequestBuilder<ConcreteRequestBuilder> {
    protected ConcreteRequestBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteRequestBuilder build() {
        return this;
    }
}
