/*
 * Collects named value specs into one map, where a repeated name replaces the earlier spec, and
 * build wraps that map in a ParamSet.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    private Map<String, ValueSpec<?>> params = new HashMap<>();

    public ParamsBuilder withParam(String name, ValueSpec<?> value) {
        params.put(name, value);
        return this;
    }

    public ParamSet build() {
        return new ParamSet(params);
    }
}
