/*
 * Static switches read across the SDK, all starting false or zero unless something assigns them.
 */
package com.apptimize;

/**
 * The SDK's build-time switches.
 */
final class Config {
    /** Logs every level under the caller's own tag. */
    static boolean developerMode;
    static boolean debugChecksEnabled;
    static boolean debugLoggingEnabled;
    static boolean useAppDirectory;
    static boolean verbose;
    static boolean includeViewString;
    static boolean checkCallers;
    /** When positive, the call that brings it to zero fails (see AppUtils.getPackageInfo). */
    static int failureCountdown;

    private Config() {
    }
}
