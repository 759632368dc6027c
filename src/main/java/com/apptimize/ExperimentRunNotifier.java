/*
 * Carries an experiment-run notification until the task runs. At that point it passes both
 * listener kinds, the variant id and the first-run flag unchanged to the DataProvider's
 * notifyExperimentRun.
 */
package com.apptimize;

class ExperimentRunNotifier extends BackgroundTask {
    final Apptimize.OnExperimentRunListener experimentRunListener;
    final Apptimize.OnTestRunListener testRunListener;
    final Long variantId;
    final boolean firstRun;
    final DataProvider owner;

    ExperimentRunNotifier(DataProvider owner,
                                 Apptimize.OnExperimentRunListener experimentRunListener,
                                 Apptimize.OnTestRunListener testRunListener,
                                 Long variantId,
                                 boolean firstRun) {

        this.owner = owner;
        this.experimentRunListener = experimentRunListener;
        this.testRunListener = testRunListener;
        this.variantId = variantId;
        this.firstRun = firstRun;
    }

    @Override public void run() {
        // The lock is this task instance, so it only serializes calls made through this same
        // object, not calls from separate notifier tasks.
        synchronized (this) {
            owner.notifyExperimentRun(experimentRunListener, testRunListener, variantId, firstRun);
        }
    }
}
