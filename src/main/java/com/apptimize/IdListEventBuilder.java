package com.apptimize;

class IdListEventBuilder extends SampleEventBuilder<IdListEventBuilder>
{
    protected IdListEventBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    @Override
    protected IdListEventBuilder build() {
        return this;
    }
}
