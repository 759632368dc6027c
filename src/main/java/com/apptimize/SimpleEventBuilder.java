/*
 * A concrete RequestBuilder whose build returns this, which closes the self-typed chain for the
 * given payload type.
 */
package com.apptimize;

class SimpleEventBuilder extends RequestBuilder<SimpleEventBuilder>
{
    protected SimpleEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected SimpleEventBuilder build() {
        return this;
    }
}
