/*
 * Immutable holder for a state file's modification date and its text.
 */
package com.apptimize;

import java.util.Date;

/**
 * A state file that ConfigStorage read back: when it was written and what it holds.
 */
class CachedConfig {
    /**
     * Taken from the file's last-modified time, not from anything inside the file.
     */
    private final Date date;
    private final String details;

    CachedConfig(Date date, String details) {
        this.date = date;
        this.details = details;
    }

    Date getDate() {
        return date;
    }

    String getDetails() {
        return details;
    }
}
