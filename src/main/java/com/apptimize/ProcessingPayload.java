/*
 * Wraps the RuleInfo list from a ListBuilder in an event and writes it as a JSON array built by
 * RuleInfo.toJsonArray.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event payload that contains a list of {@link RuleInfo}.
 */
class ProcessingPayload extends EventBase {
    private final List<RuleInfo> items;

    public static ListBuilder<?> create() {
        return new ConcreteListBuilder(PayloadType.PROCESSING);
    }

    protected ProcessingPayload(final ListBuilder<?> builder) {
        super(builder);
        // The copy keeps later builder changes out of this payload, though the RuleInfo elements
        // are shared; a null list throws NullPointerException.
        this.items = new ArrayList<>(ListBuilder.itemsOf(builder));
    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", RuleInfo.toJsonArray(this.items));
    }
}
