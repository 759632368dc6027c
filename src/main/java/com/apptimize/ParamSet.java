/*
 * Keeps a read-only copy of the name-to-value-kind map, so later changes to the builder's map do
 * not reach it.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Named value kinds, as {@link ParamsBuilder} collects them.
 */
public final class ParamSet {
    private final Map<String, ValueSpec<?>> params;

    ParamSet(Map<String, ValueSpec<?>> params) {
        this.params = Collections.unmodifiableMap(new HashMap<String, ValueSpec<?>>(params));
    }

    ValueSpec<?> get(String name) {
        // Null for an unknown name.
        return params.get(name);
    }
}
