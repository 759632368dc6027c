/*
 * Builds an event from a named-event builder that holds one string taken from that builder, and
 * adds it as a single field in writeSubclassFields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event payload with a single string value.
 */
class IdentifierPayload extends EventBase {


    private final String identifier;

    public static NamedEventBuilder<?> create() {
        return new ConcreteNamedEventBuilder(PayloadType.IDENTIFIER);
    }

    protected IdentifierPayload(final NamedEventBuilder<?> builder) {
        super(builder);
        // Read once here, so later changes to the builder do not alter this payload.
        this.identifier = NamedEventBuilder.identifierOf(builder);

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", this.identifier);

    }

}
