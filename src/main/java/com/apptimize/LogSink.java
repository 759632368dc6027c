/*
 * The static entry point for recorded log messages. attach must run before the test device's log
 * gets anything; until then, messages reach only the debug log file. A per-thread flag stops
 * recording from recursing into itself.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the messages that ApptimizeLogger does not log quietly: each goes to the test device's
 * log (DeviceCache.log, which passes it on only while remote logging is enabled for this device)
 * and to the debug log file (DebugLogger.writeEntry, which writes only while debug logging is on).
 */
final class LogSink {
    /**
     * Volatile, so a record on any thread sees the cache once attach has run; it is null before
     * that.
     */
    private static volatile DeviceCache deviceCache;
    // A message logged while one is being recorded (by DeviceCache or DebugLogger) is not recorded again
    private static final ThreadLocal<Boolean> recording = new ThreadLocal<Boolean>();

    private LogSink() {
    }

    /** The start hands in the DeviceCache it made. */
    static void attach(DeviceCache cache) {
        deviceCache = cache;
    }

    static void record(String levelTag, String tag, String message, Throwable throwable) {
        // The flag is per thread, so another thread's message is still recorded at the same time.
        if (recording.get() != null) {
            return;
        }
        recording.set(Boolean.TRUE);
        try {
            // With a throwable, the stack trace follows the message after a newline.
            String text = throwable == null ? message : message + "\n" + ApptimizeLogger.stackTraceString(throwable);
            DeviceCache cache = deviceCache;
            if (cache != null) {
                for (ApptimizeOptions.LogLevel level : ApptimizeOptions.LogLevel.values()) {
                    // Levels are matched by tag; a tag that matches no level skips the device log
                    // but still reaches the file.
                    if (level.getTag().equals(levelTag)) {
                        cache.log(level, tag, text);
                    }
                }
            }
            try {
                DebugLogger.writeEntry(levelTag, new JSONObject().put(String.valueOf(tag), text));
            } catch (JSONException e) {
                // the entry cannot be built: the file does not get it
            }
        } finally {
            // Cleared in finally, so a failure while recording does not leave later messages on
            // this thread dropped.
            recording.remove();
        }
    }
}
