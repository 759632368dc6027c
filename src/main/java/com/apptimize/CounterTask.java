package com.apptimize;

/**
 * Runs a UI-side task where AppUtils.postToMainThread posts it.
 */
class CounterTask implements Runnable {
    final Counter counter;

    CounterTask(Counter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        counter.run();
    }
}
