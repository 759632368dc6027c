package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Names methods of a target object, for a {@link Transformer} that calls them by name.
 */
class TransformerBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    TransformerBuilder(Object target) {
        this.target = target;
    }

    TransformerBuilder register(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    Transformer build(Analytics environment) {
        return new Transformer(target, new HashMap<>(methods), environment);
    }
}
