/*
 * Joins three parts: the binder reads a value of type T from a view and sets one, the converter
 * maps that value to and from its JSON form, and the value spec gives its type. read goes from the
 * view through the binder and then the converter; setValue goes from the JSON through the
 * converter and then the binder. collect wraps read under the name and value keys. The view is
 * cast to V without a check, so a view of the wrong class fails only when the binder uses it.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attribute the editor can read and change on views of a class: its name, the kind of its
 * value, the converter between its JSON form (S) and the view's value (T), and the binder that
 * reads and sets it on views of class V. The setters hooked for it are kept for the caller check.
 */
public class AttributeDescriptor<S, T, V> {
    /** The keys of an attribute's JSON: hidden strings, blank in this source. */
    private static final String NAME = "".intern();
    private static final String VALUE = "".intern();

    private final String name;
    private final ValueSpec<T> valueSpec;
    private final JsonMapper<S, T> converter;
    private final ValueBinder<T, V> binding;
    /**
     * A copy-on-write list, so setMethod can add a method while another thread iterates;
     * getMethods still hands out a separate copy.
     */
    private final List<Method> methods = new CopyOnWriteArrayList<Method>();

    private AttributeDescriptor(String name, ValueSpec<T> valueSpec, JsonMapper<S, T> converter, ValueBinder<T, V> binding) {
        this.name = name;
        this.valueSpec = valueSpec;
        this.converter = converter;
        this.binding = binding;
    }

    public static <S, T, V> AttributeDescriptor<S, T, V> of(String name, ValueSpec<T> valueSpec,
            JsonMapper<S, T> converter, ValueBinder<T, V> binding) {
        return new AttributeDescriptor<S, T, V>(name, valueSpec, converter, binding);
    }

    public String getName() {
        return name;
    }

    public ValueSpec<T> getValueSpec() {
        return valueSpec;
    }

    public ValueBinder<T, V> getBinding() {
        return binding;
    }

    void setMethod(Method method) {
        methods.add(method);
    }

    List<Method> getMethods() {
        return new ArrayList<Method>(methods);
    }

    /** The attribute's value on the view, in its JSON form. */
    @SuppressWarnings("unchecked")
    public Object read(View view) throws JSONException {
        final T value = binding.toValue((V) view);
        // A null value becomes JSONObject.NULL, because JSONObject would drop a key whose value is
        // plain null.
        return value == null ? JSONObject.NULL : converter.toJson(value);
    }

    /** Sets the attribute on the view from its JSON form. */
    @SuppressWarnings("unchecked")
    public void setValue(View view, Object value) {
        try {
            // Generic casts are erased, so a value of the wrong type shows up as a
            // ClassCastException inside the converter or binder; it is thrown again as a
            // BindingException with the attribute's name.
            binding.bind((V) view, converter.fromJson((S) value));
        } catch (ClassCastException e) {
            throw new BindingException(name, e);
        }
    }

    /** The attribute's name and value on the view, as the view tree carries it. */
    public JSONObject collect(View view) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(NAME, name);
        json.put(VALUE, read(view));
        return json;
    }

    @Override
    public String toString() {
        return name + " " + binding.getViewClass().getName();
    }
}
