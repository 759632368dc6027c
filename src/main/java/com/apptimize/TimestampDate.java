/*
 * Keeps Date's epoch milliseconds plus a time zone, and formats them again on every toString.
 */
package com.apptimize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date that reads as an ISO-8601 timestamp in its time zone (UTC when none is given).
 */
class TimestampDate extends Date {
    private final TimeZone zone;

    TimestampDate(long time, TimeZone zone) {
        super(time);
        this.zone = zone != null ? zone : TimeZone.getTimeZone("UTC");
    }

    @Override
    public String toString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII. Example: time 0 in UTC gives
        // 1970-01-01T00:00:00.000+0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(zone);
        return format.format(this);
    }
}
