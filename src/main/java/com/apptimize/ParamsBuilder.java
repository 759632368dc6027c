package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    private Map<String, Flags<?>> params = new HashMap<>();

    public ParamsBuilder withParam(String name, Flags<?> value) {
        params.put(name, value);
        return this;
    }

    public ParamSet build() {
        return new ParamSet(params);
    }
}
