package com.apptimize;

import java.util.Arrays;

/**
 * Posted when another process's time stamp for a registry value differs from this process's.
 */
class TimestampMismatchTask {
    final ProcessMessenger owner;
    final String registryName;
    final String valueName;
    final Object[] args;
    final long timestamp;
    final long ourTimestamp;

    TimestampMismatchTask(ProcessMessenger owner, String registryName, String valueName, Object[] args,
                          long timestamp, long ourTimestamp) {
        this.owner = owner;
        this.registryName = registryName;
        this.valueName = valueName;
        this.args = args;
        this.timestamp = timestamp;
        this.ourTimestamp = ourTimestamp;
    }

    @Override
    public String toString() {
        return registryName + ' ' + valueName + ' ' + Arrays.toString(args) + ' ' + timestamp + ' ' + ourTimestamp;
    }
}
