/*
 * Holds one mismatch as plain final fields and formats them on one line for the log.
 */
package com.apptimize;

import java.util.Arrays;

/**
 * Posted when a value (or its time stamp) recorded in another process differs from the one recorded in this
 * process; the owner is the part that found it.
 */
class MismatchReport {
    final Object owner;
    final String registryName;
    final String valueName;
    final Object[] args;
    final long remoteTimestamp;
    final long localTimestamp;

    MismatchReport(Object owner, String registryName, String valueName, Object[] args,
                   long remoteTimestamp, long localTimestamp) {
        this.owner = owner;
        this.registryName = registryName;
        this.valueName = valueName;
        // The array is kept as given, not copied, so later changes to it show in toString.
        this.args = args;
        this.remoteTimestamp = remoteTimestamp;
        this.localTimestamp = localTimestamp;
    }

    @Override
    public String toString() {
        // Example: registry r, value v, args [1, 2] and times 10 and 12 print as r v [1, 2] 10 12;
        // the owner is not printed.
        return registryName + ' ' + valueName + ' ' + Arrays.toString(args) + ' ' + remoteTimestamp + ' ' + localTimestamp;
    }
}
