package com.apptimize;

class ExtendedConfigBuilder extends ListBuilder<ExtendedConfigBuilder>
{
    protected ExtendedConfigBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    protected ExtendedConfigBuilder build() {
        return this;
    }
}
