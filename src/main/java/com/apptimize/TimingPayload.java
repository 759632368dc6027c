/*
 * Copies a start time and an end time from a TimerEventBuilder and writes both as JSON fields.
 * Unlike TimingEventPayload it has no duration, and its writeBaseFields override writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timing payload.
 */
class TimingPayload extends EventBase {
    private long startTime;
    private long endTime;

    public static TimerEventBuilder<?> create() {
        return new ConcreteTimerEventBuilder(PayloadType.TIMING);
    }

    protected TimingPayload(final TimerEventBuilder<?> builder) {
        super(builder);
        // Read once here; nothing in this class changes them afterwards.
        this.startTime = TimerEventBuilder.startTime3Of(builder);
        this.endTime = TimerEventBuilder.endTime3Of(builder);

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", this.startTime);
        object.put("", this.endTime);
    }

    @Override
    protected void writeBaseFields(final JSONObject object) throws JSONException {
    }

}
