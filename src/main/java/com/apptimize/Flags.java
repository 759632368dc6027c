package com.apptimize;

/**
 * The kind of value an attribute holds, with the class of that value.
 */
public final class Flags<T> {
    static boolean enabled = false;

    static final Flags<Integer> INTEGER = new Flags<Integer>(Integer.class);
    static final Flags<Boolean> BOOLEAN = new Flags<Boolean>(Boolean.class);
    static final Flags<CharSequence> TEXT = new Flags<CharSequence>(CharSequence.class);
    static final Flags<Graphic> GRAPHIC = new Flags<Graphic>(Graphic.class);

    private final Class<T> type;

    private Flags(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
