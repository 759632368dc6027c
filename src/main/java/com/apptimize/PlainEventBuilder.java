/*
 * The concrete builder for plain events; build returns this, which closes the self-typed setter
 * chain.
 */
package com.apptimize;

public class PlainEventBuilder extends BaseEventBuilder<PlainEventBuilder>
{
    protected PlainEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    public PlainEventBuilder build() {
        return this;
    }
}
