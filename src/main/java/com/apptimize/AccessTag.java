/*
 * The single instance can only come from inside this package, so only package code can pass it.
 */
package com.apptimize;

/**
 * Marks the package's own calls of a constructor (as in {@link JsonWrapper}).
 */
final class AccessTag {
    static final AccessTag INSTANCE = new AccessTag();

    private AccessTag() {
    }
}
