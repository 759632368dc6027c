/*
 * Builder that gathers two times and a duration and turns itself into a TimingEventPayload. Each
 * setter stores its long and returns build() so calls chain on type T, and the static readers let
 * the payload read the values.
 */
package com.apptimize;

public abstract class TimedEventBuilder<T extends TimedEventBuilder<T>> extends AbstractBuilder<T, TimingEventPayload>
{
    /**
     * All three values default to 0 when their setters are not called, and the builder does not
     * check that the duration agrees with the two times.
     */
    private long endTime2;
    private long duration;
    private long startTime2;
    
    public TimedEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    public T setEndTime2(final long endTime2) {
        this.endTime2 = endTime2;
        return this.build();
    }
    
    @Override
    public TimingEventPayload toEvent() {
        return new TimingEventPayload(this);
    }
    
    public T setStartTime2(final long startTime2) {
        this.startTime2 = startTime2;
        return this.build();
    }
    
    public T setDuration(final long duration) {
        this.duration = duration;
        return this.build();
    }

    static long endTime2Of(final TimedEventBuilder builder) {
        return builder.endTime2;
    }

    static long durationOf(final TimedEventBuilder builder) {
        return builder.duration;
    }

    static long startTime2Of(final TimedEventBuilder builder) {
        return builder.startTime2;
    }
}
