/*
 * Exposes a constant version string through a static getter.
 */
package com.apptimize;

/**
 * The version of this SDK.
 */
final class SdkVersion {
    static final String VERSION = "1.0";

    static String get() {
        return VERSION;
    }
}
