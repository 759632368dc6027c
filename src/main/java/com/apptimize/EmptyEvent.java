/*
 * An event with no fields of its own: create hands out a plain builder for the EMPTY payload type,
 * and the subclass part of its JSON writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EmptyEvent extends EventBase
{
    protected EmptyEvent(final BaseEventBuilder<?> baseEventBuilder) {
        super(baseEventBuilder);
    }
    
    public static BaseEventBuilder<?> create() {
        return new PlainEventBuilder(PayloadType.EMPTY);
    }
    
    @Override
    protected void writeSubclassFields(final JSONObject jsonObject) throws JSONException {
    }
}
