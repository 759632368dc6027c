package com.apptimize;

/**
 * Runs a UI-side task where AppUtils.postToMainThread posts it.
 */
class CounterTask implements Runnable {
    final Task counter;

    CounterTask(Task counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        counter.run();
    }
}
