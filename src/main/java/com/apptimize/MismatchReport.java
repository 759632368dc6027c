package com.apptimize;

import java.util.Arrays;

/**
 * Posted when a value (or its time stamp) recorded in another process differs from the one recorded in this
 * process; the owner is the part that found it.
 */
class MismatchReport {
    final Object owner;
    final String id;
    final String parameter;
    final Object[] stack;
    final long recordedValue;
    final long actualValue;

    MismatchReport(Object owner, String id, String parameter, Object[] stack,
                   long recordedValue, long actualValue) {
        this.owner = owner;
        this.id = id;
        this.parameter = parameter;
        this.stack = stack;
        this.recordedValue = recordedValue;
        this.actualValue = actualValue;
    }

    @Override
    public String toString() {
        return id + ' ' + parameter + ' ' + Arrays.toString(stack) + ' ' + recordedValue + ' ' + actualValue;
    }
}
