/*
 * Caches the install id in a static volatile field on the first init and hands it out afterward;
 * before init, getDeviceId returns null. The other static helpers share no state with the id.
 */
package com.apptimize;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The id this device is known by (its install id, read once when the start calls init), and small
 * helpers the code uses beside it: an exception's fingerprint text, maps cast to one value type, non-null counts.
 */
final class DeviceId {
    private static volatile String deviceId;

    private DeviceId() {
    }

    /** Reads the id once (DeviceCache's constructor calls it first thing). */
    static void init(Context context) {
        // Later inits with another context keep the first id; if the stored lookup returned null,
        // the next init tries again.
        if (deviceId == null) {
            deviceId = AppUtils.getStoredInstallId(context, null);
        }
    }

    static String getDeviceId() {
        return deviceId;
    }

    /** The exception's class and frames without its message: the same fault gives the same text. */
    static String describe(Throwable e) {
        // The message is left out, so two failures that differ only in their text give equal
        // strings: the class name first, then one line per frame.
        StringBuilder text = new StringBuilder(e.getClass().getName());
        for (StackTraceElement frame : e.getStackTrace()) {
            text.append('\n').append(frame);
        }
        return text.toString();
    }

    /** The map with each value cast to the type; a value of another type throws ClassCastException. */
    static <K, T> Map<K, T> castValues(Map<K, ?> map, Class<T> type) {
        // LinkedHashMap keeps the source map's iteration order; null values pass the cast
        // unchanged.
        Map<K, T> result = new LinkedHashMap<K, T>();
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        // For example, countNonNull(a, null, b) gives 2.
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
