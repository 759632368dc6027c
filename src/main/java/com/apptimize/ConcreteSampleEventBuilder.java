/*
 * Closes SampleEventBuilder's self-typed chain: build returns this, so chained calls keep this
 * concrete type.
 */
package com.apptimize;

class ConcreteSampleEventBuilder extends SampleEventBuilder<ConcreteSampleEventBuilder>
{
    protected ConcreteSampleEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected ConcreteSampleEventBuilder build() {
        return this;
    }
}
