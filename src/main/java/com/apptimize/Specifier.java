/*
 * Single-method key provider for events on the live connection.
 */
package com.apptimize;

/**
 * Names what an event sent on the live connection is about.
 */
interface Specifier {
    String getKey();
}
