/*
 * Runs as a background task that writes into an AtomicReference the caller owns, so the caller
 * reads the number after the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Puts the applied variant's number for a {@link DoubleVariable} in the result, when there is one.
 */
final class DoubleVariableTask extends BackgroundTask {
    private final DoubleVariable variable;
    private final AtomicReference<Double> result;

    DoubleVariableTask(DoubleVariable variable, AtomicReference<Double> result) {
        this.variable = variable;
        this.result = result;
    }

    @Override
    public void run() {
        Object value = ApptimizeVar.variantValue(variable.varName);
        // A null or non-numeric value leaves the reference as it was; an Integer 3 is stored as
        // 3.0.
        if (value instanceof Number) {
            result.set(((Number) value).doubleValue());
        }
    }
}
