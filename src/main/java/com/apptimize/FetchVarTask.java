/*
 * Looks up the variables registered under the name of the fetcher's own variable. It stores into
 * the shared AtomicReference the first one whose type matches, or the fetcher's own variable when
 * none matches or none is registered. The caller reads the reference once the task has run.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Puts in the result the variable registered first under the fetcher's variable name and type,
 * or the fetcher's own variable when none is.
 */
final class FetchVarTask extends BackgroundTask {
    private final ApptimizeVarFetcher fetcher;
    private final AtomicReference<ApptimizeVar> result;

    FetchVarTask(ApptimizeVarFetcher fetcher, AtomicReference<ApptimizeVar> result) {
        this.fetcher = fetcher;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<?> own = fetcher.apptimizeVar;
        List<ApptimizeVar<?>> registered = VariableRegistry.getAll().get(ApptimizeVarAccessor.getName(own));
        if (registered != null) {
            for (ApptimizeVar<?> var : registered) {
                String type = ApptimizeVarAccessor.getType(var);
                // This comparison handles null: a registered variable with no type matches only
                // when the fetcher's variable has no type either.
                if (type == null ? ApptimizeVarAccessor.getType(own) == null : type.equals(ApptimizeVarAccessor.getType(own))) {
                    result.set(var);
                    return;
                }
            }
        }
        result.set(own);
    }
}
