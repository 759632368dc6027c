package com.apptimize;

import org.json.JSONObject;

/**
 * A timing payload.
 */
class TimingPayload extends EventBase {
    private long startTime;
    private long endTime;

    public static TimerEventBuilder<?> create() {
        return new SimpleBuilderFour(EventType2.TIMING);
    }

    protected TimingPayload(final TimerEventBuilder<?> builder) {
        super(builder);
        this.startTime = builder.startTime3;
        this.endTime = builder.endTime3;

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) {
        object.put("", this.startTime);
        object.put("", this.endTime);
    }

    @Override
    protected void writeBaseFields(final JSONObject object) {
    }

}
