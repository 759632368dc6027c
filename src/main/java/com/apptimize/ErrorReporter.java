/*
 * Logs the current call stack as a tagged warning without throwing anything.
 */
package com.apptimize;

/**
 * Reports a lifecycle listener during whose call the SDK's guard ({@link DeviceCache}) was switched
 * on: logs where it happened.
 */
final class ErrorReporter {
    private ErrorReporter() {
    }

    static void report() {
        // The Throwable is created only to capture the caller's frames at this moment.
        ApptimizeLogger.warningTagged(LogTags.TAG, ApptimizeLogger.stackTraceString(new Throwable()));
    }
}
