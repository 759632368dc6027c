/*
 * Holds one value in a final field; instances come only from the static wrap factory.
 */
package com.apptimize;

/**
 * A boxed value handed through a hooked call site: the number of the hooked method.
 */
final class ValueWrapper {
    final Object value;

    private ValueWrapper(Object value) {
        this.value = value;
    }

    static ValueWrapper wrap(Object value) {
        return new ValueWrapper(value);
    }
}
