/*
 * Holds one process-wide static boolean, false until it is set.
 */
package com.apptimize;

/**
 * A branch flag that the override store reads.
 */
final class RuntimeFlags {
    static boolean flag;

    private RuntimeFlags() {
    }
}
