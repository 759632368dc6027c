/*
 * An event that carries a context name, a prefix kind and a property map, all built from a
 * ContextEventBuilder. Its summary form holds the name and kind, and its full form adds the
 * properties on top of the common fields.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ContextEvent extends EventBase
{
    private final String name;
    private final PrefixKind kind;
    private final Map<String, Object> properties;
    
    protected ContextEvent(final ContextEventBuilder<?> contextEventBuilder) {
        super(contextEventBuilder);
        this.name = ContextEventBuilder.contextNameOf(contextEventBuilder);
        this.kind = ContextEventBuilder.kindOf(contextEventBuilder);
        // The builder's map is copied and wrapped read-only, so later changes to it don't reach
        // the event. If the builder's properties were never set, this is null and the HashMap copy
        // throws a NullPointerException.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(ContextEventBuilder.contextPropertiesOf(contextEventBuilder)));
    }
    
    public static ContextEventBuilder<?> create() {
        return new ConcreteContextEventBuilder(PayloadType.CONTEXT);
    }
    
    @Override
    protected void writeBaseFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", this.name);
        jsonObject.put("", this.kind.getKey());
    }
    
    @Override
    protected void writeSubclassFields(final JSONObject jsonObject) throws JSONException {
        // Calling writeBaseFields first makes the full JSON include the name and kind as well as
        // the properties.
        this.writeBaseFields(jsonObject);
        jsonObject.put("", new JSONObject(this.properties));
    }
}
