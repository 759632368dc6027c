package com.apptimize;

/**
 * A concrete {@link CountEventBuilder}.
 */
class ConcreteCountEventBuilder extends CountEventBuilder<ConcreteCountEventBuilder> {

    protected ConcreteCountEventBuilder(final PayloadType e) {
        super(e);
    }

    @Override
    protected ConcreteCountEventBuilder build() {
        return this;
    }
}
