package com.apptimize;

class LabelEventBuilder extends NamedEventBuilder<LabelEventBuilder>
{
    protected LabelEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected LabelEventBuilder build() {
        return this;
    }
}
