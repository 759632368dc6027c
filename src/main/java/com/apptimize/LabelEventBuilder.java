package com.apptimize;

class LabelEventBuilder extends NamedEventBuilder<LabelEventBuilder>
{
    protected LabelEventBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    @Override
    protected LabelEventBuilder build() {
        return this;
    }
}
