package com.apptimize;

/**
 * A concrete {@link ContextEventBuilder}.
 */
class ConcreteContextEventBuilder extends ContextEventBuilder<ConcreteContextEventBuilder> {

    protected ConcreteContextEventBuilder(final PayloadType e) {
        super(e);
    }

    @Override
    protected ConcreteContextEventBuilder build() {
        return this;
    }

}
