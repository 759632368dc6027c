/*
 * Adds an unchanging value to KeyedNode's key; the value may be of any type, and getValue returns
 * it as it was given.
 */
package com.apptimize;

/**
 * A keyed leaf carrying a value, such as a dynamic variable's value in a variant.
 */
class KeyedLeafNode extends KeyedNode {
    private final Object value;

    KeyedLeafNode(String key, Object value) {
        super(key);
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
