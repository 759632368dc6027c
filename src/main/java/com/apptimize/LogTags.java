/*
 * Holds one shared constant and has a private constructor, so it cannot be instantiated.
 */
package com.apptimize;

/**
 * The tag of log lines that have no class of their own.
 */
final class LogTags {
    static final String TAG = "".intern();

    private LogTags() {
    }
}
