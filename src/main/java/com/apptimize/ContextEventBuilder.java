/*
 * Collects the kind, name and properties of a context event and turns them into a ContextEvent.
 * Each setter stores its value and returns build(), so calls chain on the concrete builder type T.
 * The static readers let ContextEvent read the private fields.
 */
package com.apptimize;

import java.util.Map;

public abstract class ContextEventBuilder<T extends ContextEventBuilder<T>> extends AbstractBuilder<T, ContextEvent>
{
    private PrefixKind kind;
    private Map<String, Object> properties;
    private String name;
    
    public T setKind(final PrefixKind prefixKind) {
        this.kind = prefixKind;
        return this.build();
    }
    
    /**
     * The kind doubles as the builder's extras, and it stays null until setKind is called.
     */
    @Override
    public PrefixKind getExtras() {
        return this.kind;
    }
    
    @Override
    public ContextEvent toEvent() {
        return new ContextEvent(this);
    }
    
    public ContextEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    public T setName(final String name) {
        this.name = name;
        return this.build();
    }
    
    public T setProperties(final Map<String, Object> properties) {
        this.properties = properties;
        return this.build();
    }

    /**
     * These package-level readers are used by the ContextEvent constructor. Each returns its field
     * as set, or null if the setter was never called.
     */
    static String contextNameOf(final ContextEventBuilder builder) {
        return builder.name;
    }

    static PrefixKind kindOf(final ContextEventBuilder builder) {
        return builder.kind;
    }

    static Map contextPropertiesOf(final ContextEventBuilder builder) {
        return builder.properties;
    }
}
