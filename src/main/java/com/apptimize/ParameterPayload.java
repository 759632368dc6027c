/*
 * Builds an immutable event from a properties builder, keeping its name and a snapshot of its
 * property map. writeSubclassFields writes the name and the map as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parameter payload.
 */
class ParameterPayload extends EventBase {


    private final String name;
    private final Map<String, Object> properties;

    public static PropertiesEventBuilder<?> create() {
        return new ConcretePropertiesEventBuilder(PayloadType.PARAMETER);
    }

    protected ParameterPayload(final PropertiesEventBuilder<?> builder) {
        super(builder);
        this.name = PropertiesEventBuilder.nameOf(builder);
        // Copying into a new HashMap before wrapping keeps later changes to the builder's map out
        // of this payload; a null map from the builder throws NullPointerException here.
        this.properties = Collections.unmodifiableMap(new HashMap<>(PropertiesEventBuilder.propertiesOf(builder)));

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", this.name);
        object.put("", new JSONObject(this.properties));
    }

}
