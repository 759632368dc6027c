/*
 * Closes TaggedEventBuilder's self-typed chain: build returns this, so chained calls keep the
 * concrete type.
 */
package com.apptimize;

/**
 * A concrete {@link TaggedEventBuilder}.
 */
class ConcreteTaggedEventBuilder extends TaggedEventBuilder<ConcreteTaggedEventBuilder> {

    protected ConcreteTaggedEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcreteTaggedEventBuilder build() {
        return this;
    }
}
