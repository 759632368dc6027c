/*
 * Initializes the EntryHandler, waits at most one second for the latch, then clears the handler's
 * pending latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends BackgroundTask {
    final CountDownLatch latch;
    final EntryHandler owner;

    LatchTimeoutTask(EntryHandler owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override public void run() {
        try {
            owner.ensureInitialized();
            latch.await(1, TimeUnit.SECONDS);
            // compareAndSet clears it only if it still refers to this latch, leaving any newer
            // latch untouched. It runs whether the wait completed or timed out.
            owner.pendingLatch.compareAndSet(latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
