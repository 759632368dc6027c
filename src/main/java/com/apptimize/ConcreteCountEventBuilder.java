/*
 * Closes the self-typed builder chain: build returns this, so calls chained on CountEventBuilder
 * keep this concrete type.
 */
package com.apptimize;

/**
 * A concrete {@link CountEventBuilder}.
 */
class ConcreteCountEventBuilder extends CountEventBuilder<ConcreteCountEventBuilder> {

    protected ConcreteCountEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteCountEventBuilder build() {
        return this;
    }
}
