/*
 * Static logging facade that sends messages at five levels through two private workers, logMessage
 * and logMessageWithThrowable, to Android's Log and to LogSink.record. Each public method only
 * fixes a level and two flags. The tagged flag lets a call through outside Config.developerMode
 * under a tag taken from logPrefixes, and the quiet flag skips LogSink. Outside developer mode an
 * untagged call returns before doing anything. Writing to Log is further filtered by the shared
 * static logLevel, which setLogLevel replaces and which the static initializer sets to VERBOSE
 * after filling logPrefixes.
 */
package com.apptimize;

import android.util.Log;

public class ApptimizeLogger {
    public static boolean debugEnabled = false;

    /** Branch flag read by DebugLogger's loops: when set, they stop after one pass. */
    static boolean singlePass;

    /**
     * Twelve entries filled by the static initializer. Indexes 7 and 3 are the tags substituted
     * for tagged calls outside developer mode. Indexes 6, 8, 9, 10 and 11 prefix messages without
     * a throwable, and 0, 1, 2, 4 and 5 prefix messages with one.
     */
    private final static String[] logPrefixes;

    /**
     * Threshold for Log output outside developer mode, compared by enum ordinal: a message is
     * written when its level's ordinal is at least this one's.
     */
    private static ApptimizeOptions.LogLevel logLevel;

    // Decodes the string table by XOR with a five-value key.
    static {
        // One slot is filled per outer pass; the switch below moves slot and nextState forward
        // together, so the twelve slots are filled in order 0 to 11.
        String[] decoded = new String[12];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Starting at -1 sends the first string to the default case, which fills slot 0 and moves
        // to state 0. State k then fills slot k+1, so state 10 fills slot 11 and ends the loop.
        int nextState = -1;
        outer: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // Phase 0 XORs one character and phase 1 checks whether pos has reached limit. A
            // one-character buffer starts straight at phase 0; a longer one starts at phase 1,
            // which sends it to phase 0 while characters remain, so the two phases alternate one
            // character at a time.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int mask;
                        // The key is chosen by position modulo 5, so positions 0 to 4 use 7, 10,
                        // 51, 122 and 54, and then the cycle repeats. For example, the character
                        // at position 7 gets 7 % 5 = 2 and is XORed with 51.
                        switch (pos % 5) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 10;
                                break;
                            case 2:
                                mask = 51;
                                break;
                            case 3:
                                mask = 122;
                                break;
                            default:
                                mask = 54;
                                break;
                        }
                        work[index] = (char) (ch ^ mask);
                        pos++;
                        // Leaves after each character so control returns to the phase 1 completion
                        // check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Interning lets equal entries share one String instance.
                    String plain = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[slot] = plain;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextState = 1;
                            continue outer;
                        case 1:
                            target[slot] = plain;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            nextState = 2;
                            continue outer;
                        case 2:
                            target[slot] = plain;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            nextState = 3;
                            continue outer;
                        case 3:
                            target[slot] = plain;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            nextState = 4;
                            continue outer;
                        case 4:
                            target[slot] = plain;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            nextState = 5;
                            continue outer;
                        case 5:
                            target[slot] = plain;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            nextState = 6;
                            continue outer;
                        case 6:
                            target[slot] = plain;
                            target = decoded;
                            slot = 8;
                            encoded = "";
                            nextState = 7;
                            continue outer;
                        case 7:
                            target[slot] = plain;
                            target = decoded;
                            slot = 9;
                            encoded = "";
                            nextState = 8;
                            continue outer;
                        case 8:
                            target[slot] = plain;
                            target = decoded;
                            slot = 10;
                            encoded = "";
                            nextState = 9;
                            continue outer;
                        case 9:
                            target[slot] = plain;
                            target = decoded;
                            slot = 11;
                            encoded = "";
                            nextState = 10;
                            continue outer;
                        case 10:
                            target[slot] = plain;
                            // Reached only on the twelfth string. The final field logPrefixes is
                            // assigned exactly once here, and logLevel gets its starting value,
                            // which setLogLevel may later replace.
                            logPrefixes = decoded;
                            logLevel = ApptimizeOptions.LogLevel.VERBOSE;
                            break outer;
                        default:
                            target[slot] = plain;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextState = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Replaces the shared threshold for every later call; LogSink recording ignores it. A null
     * here makes later non-developer-mode calls throw when they read logLevel.ordinal().
     */
    public static void setLogLevel(ApptimizeOptions.LogLevel logLevel) {
        ApptimizeLogger.logLevel = logLevel;
    }

    // Keeps only the top frame of each throwable in the cause chain.
    private static Throwable trimStackTrace(Throwable t) {
        if (t == null) {
            return null;
        }

        // Recursing on the cause first rebuilds the whole chain at the same depth. Each link
        // becomes a plain Throwable carrying only the message, so the original exception classes
        // are lost; for example, an exception with one cause becomes two Throwables, each with at
        // most one frame.
        Throwable replacement = new Throwable(t.getMessage(), trimStackTrace(t.getCause()));

        // An empty trace stays empty instead of indexing element 0 of a zero-length array.
        if (t.getStackTrace().length == 0) {
            replacement.setStackTrace(new StackTraceElement[0]);
        } else {
            replacement.setStackTrace(new StackTraceElement[] { t.getStackTrace()[0] });
        }

        return replacement;
    }

    public static String stackTraceString(Throwable e) {
        // Returns Android's formatted trace unchanged; unlike the logging path, it applies no
        // trimming.
        return Log.getStackTraceString(e);
    }

    /**
     * Plain variants pass tagged and quiet as false, so outside developer mode they log nothing,
     * neither to LogSink nor to Log.
     */
    public static void debug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void verbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message, throwable);
    }

    /**
     * Tagged variants survive outside developer mode, but the caller's tag is swapped for a fixed
     * logPrefixes entry before recording and printing.
     */
    public static void debugTagged(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void errorTagged(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void errorTagged(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message, throwable);
    }

    public static void infoTagged(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void infoTagged(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void verboseTagged(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningTagged(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningTagged(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message, throwable);
    }

    /**
     * Quiet variants still print to Log but never reach LogSink.record; like the plain ones, they
     * are dropped outside developer mode.
     */
    public static void debugQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message, throwable);
    }

    public static void errorQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message, throwable);
    }

    public static void infoQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void infoQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, message, throwable);
    }

    public static void warningQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message, throwable);
    }

    // Quiet equivalents to above
    public static void debugTaggedQuiet(String tag, String message) {
        // Tagged and quiet together: outside developer mode these print under the fixed tag,
        // subject to logLevel, and record nothing.
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorTaggedQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorTaggedQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message, throwable);
    }

    public static void infoTaggedQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseTaggedQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningTaggedQuiet(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningTaggedQuiet(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message, throwable);
    }

    /**
     * The order of steps matters. The tag is settled first so both outputs see the same one, and
     * the record happens before the level filter so LogSink keeps messages that Log drops.
     * Developer mode bypasses the filter entirely.
     */
    private static void logMessage(ApptimizeOptions.LogLevel level, boolean tagged, boolean quiet, String tag, String message) {
        // Outside developer mode the caller's tag never reaches either output: tagged calls switch
        // to logPrefixes[7] and all other calls stop here.
        if (!Config.developerMode) {
            if (tagged) {
                tag = logPrefixes[7];
            } else {
                return;
            }
        }

        if (!quiet) {
            LogSink.record(level.getTag(), tag, message, null);
        }

        // In developer mode every level prints. Otherwise a level whose ordinal equals or exceeds
        // logLevel's prints, and one with a smaller ordinal does not.
        if (Config.developerMode || logLevel.ordinal() <= level.ordinal()) {
            // Each level picks its own prefix from the table; a level not listed here prints
            // nothing.
            switch (level) {
                case DEBUG:
                    Log.d(tag, logPrefixes[10] + message);
                    break;
                case ERROR:
                    Log.e(tag, logPrefixes[6] + message);
                    break;
                case INFO:
                    Log.i(tag, logPrefixes[8] + message);
                    break;
                case VERBOSE:
                    Log.v(tag, logPrefixes[9] + message);
                    break;
                case WARNING:
                    Log.w(tag, logPrefixes[11] + message);
                    break;
            }
        }
    }

    /**
     * Follows the same sequence as logMessage, but passes a throwable on to both outputs and uses
     * different table entries for the tag and prefixes.
     */
    private static void logMessageWithThrowable(ApptimizeOptions.LogLevel level, boolean tagged, boolean quiet, String tag, String message, Throwable throwable) {
        if (!Config.developerMode) {
            if (tagged) {
                // Uses logPrefixes[3] as the substitute tag, not the [7] that logMessage uses.
                tag = logPrefixes[3];
            } else {
                return;
            }
        }

        // Trimming runs before recording. When ApptimizeCore.hasPending() is true outside
        // developer mode, both LogSink and Log get the copy with one frame per link; in developer
        // mode the full throwable passes through.
        if (ApptimizeCore.hasPending() && !Config.developerMode) {
            throwable = trimStackTrace(throwable);
        }

        if (!quiet) {
            LogSink.record(level.getTag(), tag, message, throwable);
        }

        if (Config.developerMode || logLevel.ordinal() <= level.ordinal()) {
            // Prefixes here come from indexes 2, 5, 1, 4 and 0, separate from the plain path's.
            switch (level) {
                case DEBUG:
                    Log.d(tag, logPrefixes[2] + message, throwable);
                    break;
                case ERROR:
                    Log.e(tag, logPrefixes[5] + message, throwable);
                    break;
                case INFO:
                    Log.i(tag, logPrefixes[1] + message, throwable);
                    break;
                case VERBOSE:
                    Log.v(tag, logPrefixes[4] + message, throwable);
                    break;
                case WARNING:
                    Log.w(tag, logPrefixes[0] + message, throwable);
                    break;
            }
        }
    }
}
