/*
 * Lists the value kinds a condition may compare against, INVALID included.
 */
package com.apptimize;

/**
 * The kind of value a targeting condition compares against, as its operator decides.
 */
enum ValueType {
    SINGLE, LIST, SET, MAP, COMPOUND, PROVIDER, INVALID
}
