/*
 * Holds a default Object, an ApptimizeVar and options. get seeds an AtomicReference with the
 * default, runs an ObjectVariableTask through TaskRunner.runAndWait, and returns the reference's
 * final value, which stays the default unless the task sets another.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
final class ObjectVariable extends ComputedValue {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    ObjectVariable(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object get() {
        final AtomicReference<Object> result = new AtomicReference<>(defaultValue);
        TaskRunner.runAndWait(new ObjectVariableTask(this, result));
        return result.get();
    }
}
