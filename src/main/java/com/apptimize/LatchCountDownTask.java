/*
 * Releases one count on a CountDownLatch while holding the EntryHandler's lock. The countdown
 * therefore cannot interleave with other code synchronized on that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountDownTask extends BackgroundTask {
    final CountDownLatch latch;
    final EntryHandler owner;

    LatchCountDownTask(EntryHandler owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override public void run() {
        synchronized (owner.lock) {
            latch.countDown();
        }
    }
}
