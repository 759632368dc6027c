/*
 * Closes ListBuilder's self-typed chain: build returns this, so chained calls keep the concrete
 * builder type.
 */
package com.apptimize;

class ConcreteListBuilder extends ListBuilder<ConcreteListBuilder>
{
    protected ConcreteListBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected ConcreteListBuilder build() {
        return this;
    }
}
