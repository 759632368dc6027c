/*
 * Copies a start time, an end time and a duration from a TimedEventBuilder and writes all three as
 * JSON fields; its writeBaseFields override writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timing payload.
 */
class TimingEventPayload extends EventBase {
    private long startTime;
    private long endTime;
    private long duration;

    public static TimedEventBuilder<?> create() {
        return new ConcreteTimedEventBuilder(PayloadType.TIMING_EVENT);
    }

    protected TimingEventPayload(final TimedEventBuilder<?> builder) {
        super(builder);
        // Read once here; nothing in this class changes them afterwards.
        this.startTime = TimedEventBuilder.startTime2Of(builder);
        this.endTime = TimedEventBuilder.endTime2Of(builder);
        this.duration = TimedEventBuilder.durationOf(builder);

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", this.startTime);
        object.put("", this.endTime);
        object.put("", this.duration);
    }

    /**
     * Overridden so that this payload adds no base fields.
     */
    @Override
    protected void writeBaseFields(final JSONObject object) throws JSONException {
    }

}
