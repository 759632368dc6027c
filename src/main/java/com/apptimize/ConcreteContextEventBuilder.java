/*
 * Closes the self-typed builder chain: build returns this, typed as ConcreteContextEventBuilder,
 * so chained calls keep the concrete type.
 */
package com.apptimize;

/**
 * A concrete {@link ContextEventBuilder}.
 */
class ConcreteContextEventBuilder extends ContextEventBuilder<ConcreteContextEventBuilder> {

    protected ConcreteContextEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteContextEventBuilder build() {
        return this;
    }

}
