/*
 * Maps a value to its JSON form as the same object for one class: fromJson checks the value's
 * class with Class.cast, and toJson returns the value unchanged.
 */
package com.apptimize;

/**
 * Carries a value whose JSON form is the value itself (booleans, numbers, strings).
 */
public class TypeConverter<T> implements JsonMapper<T, T> {
    private final Class<T> type;

    protected TypeConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> TypeConverter<T> forType(Class<T> type) {
        return new TypeConverter<T>(type);
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public Class<? extends T> getEntityClass() {
        return type;
    }

    @Override
    public T fromJson(T value) {
        // Class.cast throws ClassCastException for a value of another class and lets null through.
        // Example: with Integer as the type, a Long read from JSON throws.
        return type.cast(value);
    }

    @Override
    public T toJson(T value) {
        return value;
    }
}
