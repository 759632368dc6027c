package com.apptimize;

/**
 * An event builder that converts into a {@link ParameterPayload}.
 */
class SimpleBuilderNine extends PropertiesEventBuilder<SimpleBuilderNine> {

    protected SimpleBuilderNine(final EventType2 e) {
        super(e);
    }

    @Override
    protected SimpleBuilderNine build() {
        return this;
    }
}
