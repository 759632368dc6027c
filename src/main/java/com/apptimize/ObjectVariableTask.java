/*
 * Looks up the variant value by the variable's name and stores it in the shared reference only
 * when its type fits.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Puts the applied variant's value for an {@link ObjectVariable} in the result, when there is one
 * of the default value's class.
 */
final class ObjectVariableTask extends BackgroundTask {
    private final ObjectVariable variable;
    private final AtomicReference<Object> result;

    ObjectVariableTask(ObjectVariable variable, AtomicReference<Object> result) {
        this.variable = variable;
        this.result = result;
    }

    @Override
    public void run() {
        Object value = ApptimizeVar.variantValue(ApptimizeVarAccessor.getName(variable.apptimizeVar));
        // The check uses the default value's runtime class: a default Integer rejects a String
        // value and leaves result unchanged, while a null default accepts any non-null value.
        if (value != null && (variable.defaultValue == null || variable.defaultValue.getClass().isInstance(value))) {
            result.set(value);
        }
    }
}
