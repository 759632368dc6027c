/*
 * Looks up a public no-argument method of the wrapped object by name through reflection, either to
 * test that it exists or to call it and return its result; getMethod also finds public methods the
 * class inherits.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads values from an object through its public no-argument methods, by method name.
 */
class ValueProvider {
    private final Object target;

    ValueProvider(Object target) {
        this.target = target;
    }

    boolean contains(String methodName) {
        try {
            target.getClass().getMethod(methodName);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Calls the method; a failure comes out as a RuntimeException. */
    Object get(String methodName) {
        try {
            Method getter = target.getClass().getMethod(methodName);
            return getter.invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the exception the called method threw, so the IllegalStateException carries
            // that cause rather than the reflection wrapper.
            throw new IllegalStateException(e.getCause());
        }
    }
}
