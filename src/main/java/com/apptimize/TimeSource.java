/*
 * Wraps System.currentTimeMillis in a single static call, so every time read goes through one
 * place.
 */
package com.apptimize;

/**
 * The wall-clock time stamped on requests, in milliseconds.
 */
final class TimeSource {
    static long now() {
        return System.currentTimeMillis();
    }
}
