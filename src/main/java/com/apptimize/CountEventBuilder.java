/*
 * Builder for CountEvent that stores a single int, which stays 0 unless setValue is called;
 * toEvent passes the builder itself to the CountEvent constructor.
 */
package com.apptimize;

public abstract class CountEventBuilder<T extends CountEventBuilder<T>> extends AbstractBuilder<T, CountEvent>
{
    private int value;
    
    @Override
    public CountEvent toEvent() {
        return new CountEvent(this);
    }
    
    public CountEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    public T setValue(final int value) {
        this.value = value;
        return this.build();
    }

    static int valueOf(final CountEventBuilder builder) {
        return builder.value;
    }
}
