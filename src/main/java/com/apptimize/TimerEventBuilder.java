/*
 * Builder that holds a start and an end time for a TimingPayload; both are longs that stay 0
 * unless set. Each setter returns build() for chaining on type T, and the static readers give the
 * payload access to the two values.
 */
package com.apptimize;

public abstract class TimerEventBuilder<T extends TimerEventBuilder<T>> extends AbstractBuilder<T, TimingPayload>
{
    private long startTime3;
    private long endTime3;
    
    public TimerEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    public T setEndTime3(final long endTime3) {
        this.endTime3 = endTime3;
        return this.build();
    }
    
    @Override
    public TimingPayload toEvent() {
        return new TimingPayload(this);
    }
    
    public T setStartTime3(final long startTime3) {
        this.startTime3 = startTime3;
        return this.build();
    }

    static long startTime3Of(final TimerEventBuilder builder) {
        return builder.startTime3;
    }

    static long endTime3Of(final TimerEventBuilder builder) {
        return builder.endTime3;
    }
}
