package com.apptimize;

public abstract class CountEventBuilder<T extends CountEventBuilder<T>> extends AbstractBuilder<T, CountEvent>
{
    private int value;
    
    @Override
    public CountEvent toEvent() {
        return new CountEvent(this);
    }
    
    public CountEventBuilder(final EventType2 eventType2) {
        super(eventType2);
    }
    
    public T setValue(final int value) {
        this.value = value;
        return (T)this.build();
    }

    static int valueOf(final CountEventBuilder builder) {
        return builder.value;
    }
}
