package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Named value kinds, as {@link ParamsBuilder} collects them.
 */
public final class ParamSet {
    private final Map<String, Flags<?>> params;

    ParamSet(Map<String, Flags<?>> params) {
        this.params = Collections.unmodifiableMap(new HashMap<String, Flags<?>>(params));
    }

    Flags<?> get(String name) {
        return params.get(name);
    }
}
