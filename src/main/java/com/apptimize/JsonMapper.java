/*
 * Pairs a JSON-side class with a view-side class: fromJson converts a parsed value for the view,
 * and toJson converts it back for sending.
 */
package com.apptimize;

/**
 * Converts between the value of an attribute as JSON carries it (S) and as the view takes it (T).
 */
public interface JsonMapper<S, T> {
    /** The class of the JSON-side value. */
    Class<S> getType();

    /** The class of the view-side value. */
    Class<? extends T> getEntityClass();

    T fromJson(S value);

    S toJson(T value);
}
