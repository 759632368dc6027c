package com.apptimize;

import org.json.JSONObject;

/**
 * A timing payload.
 */
class TimingEventPayload extends EventBase {
    private long startTime;
    private long endTime;
    private long duration;

    public static TimedEventBuilder<?> create() {
        return new SimpleBuilderTwo(EventType2.TIMING_EVENT);
    }

    protected TimingEventPayload(final TimedEventBuilder<?> builder) {
        super(builder);
        this.startTime = builder.startTime2;
        this.endTime = builder.endTime2;
        this.duration = builder.duration;

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) {
        object.put("", this.startTime);
        object.put("", this.endTime);
        object.put("", this.duration);
    }

    @Override
    protected void writeBaseFields(final JSONObject object) {
    }

}
