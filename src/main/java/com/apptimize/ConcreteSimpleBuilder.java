/*
 * Closes SimpleBuilder's self-typed chain: build returns this, so chained calls keep the concrete
 * builder type.
 */
package com.apptimize;

/**
 * A concrete {@link SimpleBuilder}.
 */
class ConcreteSimpleBuilder extends SimpleBuilder<ConcreteSimpleBuilder> {
    protected ConcreteSimpleBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteSimpleBuilder build() {
        return this;
    }
}
