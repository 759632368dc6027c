/*
 * Binds a view attribute by reflection, with every call looking its Method up again rather than
 * caching it. bind calls the public setter set+name with the declared parameter type. toValue
 * calls the no-argument getter get+name, or is+name when the type is the primitive boolean. Every
 * reflection failure is rethrown as a BindingException carrying the attribute name, including an
 * exception thrown inside the accessor itself.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and sets a view attribute through its bean accessors: for the name N, the getter getN
 * (isN for booleans) and the setter setN taking the attribute's type.
 */
public class FieldReflector<T, V extends View> implements ValueBinder<T, V> {
    private final Class<V> viewClass;
    private final Class<?> type;
    private final String name;

    private FieldReflector(Class<V> viewClass, Class<?> type, String name) {
        this.viewClass = viewClass;
        this.type = type;
        this.name = name;
    }

    public static <T, V extends View> FieldReflector<T, V> forField(Class<V> viewClass, Class<?> type, String name) {
        return new FieldReflector<T, V>(viewClass, type, name);
    }

    @Override
    public Class<V> getViewClass() {
        return viewClass;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        // Class.getMethod finds only public methods, inherited ones included, and the parameter
        // type must match exactly. So Integer.TYPE and Integer.class select different setters.
        return viewClass.getMethod(Accessors.SET + name, type);
    }

    private Method getter() throws NoSuchMethodException {
        // Only Boolean.TYPE selects the is prefix; a boxed Boolean type still uses get.
        return viewClass.getMethod((type == Boolean.TYPE ? Accessors.IS : Accessors.GET) + name);
    }

    @Override
    public void bind(V view, T value) {
        try {
            getMethod().invoke(view, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new BindingException(name, e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T toValue(V view) {
        try {
            // The cast is unchecked, so a getter returning something other than T only fails where
            // the caller uses the value.
            return (T) getter().invoke(view);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new BindingException(name, e);
        }
    }

    /** The bean accessor prefixes of the Java language. */
    private static final class Accessors {
        static final String GET = "get";
        static final String IS = "is";
        static final String SET = "set";
    }
}
