package com.apptimize;

class SimpleEventBuilder extends RequestBuilder<SimpleEventBuilder>
{
    protected SimpleEventBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    @Override
    protected SimpleEventBuilder build() {
        return this;
    }
}
