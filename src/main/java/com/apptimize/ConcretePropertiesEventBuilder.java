/*
 * Closes PropertiesEventBuilder's self-typed chain: build returns this, so chained setter calls
 * keep the concrete type throughout.
 */
package com.apptimize;

/**
 * An event builder that converts into a {@link ParameterPayload}.
 */
class ConcretePropertiesEventBuilder extends PropertiesEventBuilder<ConcretePropertiesEventBuilder> {

    protected ConcretePropertiesEventBuilder(final PayloadType type) {
        super(type);
    }

    @Override
    protected ConcretePropertiesEventBuilder build() {
        return this;
    }
}
