package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls the methods registered by name on its target ({@link TransformerBuilder}) while the SDK is enabled.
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

    Object invoke(String name, Object... args) throws ReflectiveOperationException {
        Method method = methods.get(name);
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        if (!environment.isEnabled()) {
            return null;
        }
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
