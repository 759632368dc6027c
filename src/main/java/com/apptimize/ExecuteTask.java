/*
 * Its only work is asking the DataProvider to process whatever it has pending.
 */
package com.apptimize;

class ExecuteTask extends BackgroundTask {
    final DataProvider owner;

    ExecuteTask(DataProvider owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.processPending();
    }
}
