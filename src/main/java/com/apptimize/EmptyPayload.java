package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event payload that is empty except for the base fields.
 */
class EmptyPayload extends EventBase {
    public static SimpleBuilder<?> create() {
        return new ConcreteSimpleBuilder(PayloadType.EMPTY);
    }

    protected EmptyPayload(final SimpleBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
    }

}
