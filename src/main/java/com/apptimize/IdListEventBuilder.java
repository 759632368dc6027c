package com.apptimize;

class IdListEventBuilder extends SampleEventBuilder<IdListEventBuilder>
{
    protected IdListEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected IdListEventBuilder build() {
        return this;
    }
}
