package com.apptimize;

class ExtendedConfigBuilder extends ListBuilder<ExtendedConfigBuilder>
{
    protected ExtendedConfigBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    @Override
    protected ExtendedConfigBuilder build() {
        return this;
    }
}
