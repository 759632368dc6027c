package com.apptimize;

/**
 * A concrete {@link TaggedEventBuilder}.
 */
class ConcreteTaggedEventBuilder extends TaggedEventBuilder<ConcreteTaggedEventBuilder> {

    protected ConcreteTaggedEventBuilder(final PayloadType e) {
        super(e);
    }

    @Override
    protected ConcreteTaggedEventBuilder build() {
        return this;
    }
}
