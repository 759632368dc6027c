/*
 * Holds a string variable's default, name and options. get seeds an AtomicReference with the
 * default, runs a StringVariableTask through TaskRunner.runAndWait, and returns the reference's
 * final value, which stays the default unless the task sets another.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
final class StringVariable extends ComputedValue<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariable(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<>(defaultValue);
        TaskRunner.runAndWait(new StringVariableTask(this, result));
        return result.get();
    }
}
