/*
 * Closes NamedEventBuilder's self-typed chain: build returns this, so chained calls keep this
 * concrete type.
 */
package com.apptimize;

class ConcreteNamedEventBuilder extends NamedEventBuilder<ConcreteNamedEventBuilder>
{
    protected ConcreteNamedEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected ConcreteNamedEventBuilder build() {
        return this;
    }
}
