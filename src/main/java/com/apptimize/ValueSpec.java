/*
 * Ties each attribute value kind to the Java class of its values through four shared constants;
 * the private constructor keeps any other kinds from being made outside this class, and getType
 * hands back the class.
 */
package com.apptimize;

/**
 * The kind of value an attribute holds, with the class of that value.
 */
public final class ValueSpec<T> {
    static boolean enabled = false;

    static final ValueSpec<Integer> INTEGER = new ValueSpec<Integer>(Integer.class);
    static final ValueSpec<Boolean> BOOLEAN = new ValueSpec<Boolean>(Boolean.class);
    static final ValueSpec<CharSequence> TEXT = new ValueSpec<CharSequence>(CharSequence.class);
    static final ValueSpec<Graphic> GRAPHIC = new ValueSpec<Graphic>(Graphic.class);

    private final Class<T> type;

    private ValueSpec(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
