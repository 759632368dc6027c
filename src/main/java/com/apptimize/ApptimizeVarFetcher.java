package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a task that stores the variable in a reference and returns what it stored.
 */
final class ApptimizeVarFetcher extends ComputedValue
{
    final ApptimizeVar apptimizeVar;

    ApptimizeVarFetcher(ApptimizeVar apptimizeVar)
    {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar get()
    {
        final AtomicReference<ApptimizeVar> result = new AtomicReference<ApptimizeVar>();
        TaskRunner.runAndWait(new FetchVarTask(this, result));
        return result.get();
    }
}
