/*
 * Runs as a background task: it looks up the variant value for the variable's name and stores it
 * in a shared reference that the caller reads afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Puts the applied variant's string for a {@link StringVariable} in the result, when there is one.
 */
final class StringVariableTask extends BackgroundTask {
    private final StringVariable variable;
    private final AtomicReference<String> result;

    StringVariableTask(StringVariable variable, AtomicReference<String> result) {
        this.variable = variable;
        this.result = result;
    }

    @Override
    public void run() {
        Object value = ApptimizeVar.variantValue(variable.varName);
        // A missing value, or one of another type, leaves the reference holding whatever it held
        // before.
        if (value instanceof String) {
            result.set((String) value);
        }
    }
}
