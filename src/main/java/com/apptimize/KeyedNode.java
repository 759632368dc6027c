/*
 * Extends LeafNode with one key string, fixed at construction.
 */
package com.apptimize;

/**
 * A leaf of the config tree registered under a key.
 */
class KeyedNode extends LeafNode {
    private final String key;

    KeyedNode(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
