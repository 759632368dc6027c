package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The methods registered by name on a target ({@link TransformerBuilder}), with the environment they
 * belong to. Nothing in this source calls them through it.
 */
class Transformer {
    private final Object target;
    private final Map<String, Method> methods;
    private final Analytics environment;

    Transformer(Object target, Map<String, Method> methods, Analytics environment) {
        this.target = target;
        this.methods = methods;
        this.environment = environment;
    }
}
