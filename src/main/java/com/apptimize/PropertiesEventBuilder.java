/*
 * Builder that gathers a name and a property map and turns itself into a ParameterPayload. Each
 * setter stores its value and returns build() so calls chain on type T, and the two static readers
 * expose the fields.
 */
package com.apptimize;

import java.util.Map;

public abstract class PropertiesEventBuilder<T extends PropertiesEventBuilder<T>> extends AbstractBuilder<T, ParameterPayload>
{
    private String name;
    private Map<String, Object> properties;
    
    public PropertiesEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    /**
     * The map is stored by reference, not copied, so any change the caller makes before toEvent is
     * seen by the payload's constructor.
     */
    public T setProperties(final Map<String, Object> properties) {
        this.properties = properties;
        return this.build();
    }
    
    @Override
    public ParameterPayload toEvent() {
        return new ParameterPayload(this);
    }
    
    public T setName(final String name) {
        this.name = name;
        return this.build();
    }

    static String nameOf(final PropertiesEventBuilder builder) {
        return builder.name;
    }

    static Map propertiesOf(final PropertiesEventBuilder builder) {
        return builder.properties;
    }
}
