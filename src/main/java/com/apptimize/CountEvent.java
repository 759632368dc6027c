/*
 * An event holding one int value copied from a CountEventBuilder; the value is written only in the
 * full JSON form.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountEvent extends EventBase
{
    private int value;
    
    /**
     * Left empty, so the summary JSON of a count event holds only the type label that
     * toSummaryJson writes.
     */
    @Override
    protected void writeBaseFields(final JSONObject jsonObject) throws JSONException {
    }
    
    @Override
    protected void writeSubclassFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", this.value);
    }
    
    public static CountEventBuilder<?> create() {
        return new ConcreteCountEventBuilder(PayloadType.COUNT);
    }
    
    protected CountEvent(final CountEventBuilder<?> countEventBuilder) {
        super(countEventBuilder);
        this.value = CountEventBuilder.valueOf(countEventBuilder);
    }
}
