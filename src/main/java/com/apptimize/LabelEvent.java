/*
 * An event with one label string taken from a TaggedEventBuilder. Because it doesn't override
 * writeBaseFields, the label appears in both the full and the summary JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LabelEvent extends EventBase
{
    private final String label;
    
    public static TaggedEventBuilder<?> create() {
        return new ConcreteTaggedEventBuilder(PayloadType.LABEL);
    }
    
    @Override
    protected void writeSubclassFields(final JSONObject jsonObject) throws JSONException {
        // A null label leaves the key out, since JSONObject.put with a null value removes the key.
        jsonObject.put("", this.label);
    }
    
    protected LabelEvent(final TaggedEventBuilder<?> taggedEventBuilder) {
        super(taggedEventBuilder);
        this.label = TaggedEventBuilder.labelOf(taggedEventBuilder);
    }
}
