/*
 * Holds a double variable's default, name and options. get seeds an AtomicReference with the
 * default, runs a DoubleVariableTask through TaskRunner.runAndWait, and returns the reference's
 * final value, which stays the default unless the task sets another.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
final class DoubleVariable extends ComputedValue<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariable(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double get() {
        final AtomicReference<Double> result = new AtomicReference<>(defaultValue);
        TaskRunner.runAndWait(new DoubleVariableTask(this, result));
        return result.get();
    }
}
