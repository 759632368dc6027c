/*
 * Collects named methods for a target in builder style and hands them, with the environment, to a
 * new FlagProxy.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link FlagProxy} for a target: the methods it may call, by name.
 */
class ProxyFactory {
    private final Object target;
    private final Map<String, Method> methods = new LinkedHashMap<String, Method>();

    ProxyFactory(Object target) {
        this.target = target;
    }

    ProxyFactory withMethod(String name, Method method) {
        // Keeps insertion order; a repeated name replaces the earlier method.
        methods.put(name, method);
        return this;
    }

    FlagProxy create(Environment environment) {
        return new FlagProxy(target, methods, environment);
    }
}
