/*
 * Runs the Initializer's setup as a fixed sequence: logging, config, storage, network, metadata,
 * results, listeners, instrumentation and scheduler, then finishInit.
 */
package com.apptimize;

class InitSequenceTask extends BackgroundTask {
    final Initializer owner;

    InitSequenceTask(Initializer owner) {
        this.owner = owner;
    }

    @Override public void run() {
        // This value is captured before any step runs. A nonzero BackgroundTask.mode then sets the
        // flag to the opposite of its value at the start.
        final boolean yes = Initializer.debug;
        owner.initLogging();
        owner.initConfig();
        owner.initStorage();
        owner.initNetwork();
        owner.initMetadata();
        owner.initResults();
        owner.initListeners();
        owner.initInstrumentation();
        owner.initScheduler();
        owner.finishInit();
        if (BackgroundTask.mode != 0) {
            Initializer.debug = !yes;
        }
    }
}
