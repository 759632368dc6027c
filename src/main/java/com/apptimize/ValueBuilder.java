package com.apptimize;

/**
 * A concrete {@link SimpleBuilder}.
 */
class ValueBuilder extends SimpleBuilder<ValueBuilder> {
    protected ValueBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ValueBuilder build() {
        return this;
    }
}
