/*
 * Builder that keeps one name and produces an IdentifierPayload from itself. setName returns
 * build() so calls chain on type T, and identifierOf gives the payload read access to the name.
 */
package com.apptimize;

public abstract class NamedEventBuilder<T extends NamedEventBuilder<T>> extends AbstractBuilder<T, IdentifierPayload>
{
    private String name;
    
    public NamedEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    public IdentifierPayload toEvent() {
        return new IdentifierPayload(this);
    }
    
    public T setName(final String name) {
        this.name = name;
        return this.build();
    }

    static String identifierOf(final NamedEventBuilder builder) {
        return builder.name;
    }
}
