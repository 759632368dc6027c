package com.apptimize;

public class PlainEventBuilder extends BaseEventBuilder<PlainEventBuilder>
{
    protected PlainEventBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    @Override
    public PlainEventBuilder build() {
        return this;
    }
}
