/*
 * getMethod throws NoSuchMethodException when reflection cannot find the setter; bind writes the
 * attribute and toValue reads it back.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reads and sets one attribute (of type T) on views of class V; its setter is the method hooked.
 */
public interface ValueBinder<T, V> {
    Class<V> getViewClass();

    Method getMethod() throws NoSuchMethodException;

    void bind(V view, T value);

    T toValue(V view);
}
