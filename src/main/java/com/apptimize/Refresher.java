/*
 * Runs the registered handlers periodically through a timer subscription that refresh re-arms on
 * each firing, then hands the batch to TaskRunner, which ends it with owner.report. The
 * subscription field is the on/off switch: start creates it, stop cancels and clears it, and a
 * firing that finds it null does nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes a {@link TimedTask}: once started, runs the registered handlers on the worker at once and
 * then every {@link #PERIOD_MS}, each run ending with the owner's report, until stopped.
 */
final class Refresher {
    static final String TAG = Refresher.class.getSimpleName();
    static final String KEY = Refresher.class.getName();
    static final long PERIOD_MS = 60000L;

    private final TimedTask owner;
    private final Environment environment;
    /**
     * Keeps registration order; registering a key again replaces its handler.
     */
    private final Map<String, Runnable> handlers = new LinkedHashMap<String, Runnable>();
    private Subscription subscription;

    Refresher(TimedTask owner, Store store, Environment environment) {
        this.owner = owner;
        this.environment = environment;
    }

    synchronized void register(String key, Runnable handler) {
        handlers.put(key, handler);
    }

    synchronized void start() {
        if (subscription == null) {
            subscription = environment.getTimerFactory().schedule(this::refresh);
        }
        // Fires right away even when already started, so a second start adds an immediate run and
        // restarts the period.
        subscription.fireAfter(0);
    }

    synchronized void stop() {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    private void refresh() {
        final List<Runnable> due;
        synchronized (this) {
            // A firing already under way when stop ran finds null here and ends the cycle.
            if (subscription == null) {
                return;
            }
            // Re-armed before the handlers are queued, so runs start PERIOD_MS apart however long
            // the handlers take.
            subscription.fireAfter(PERIOD_MS);
            // Copied under the lock, so handlers registered in the meantime wait for the next run.
            due = new ArrayList<Runnable>(handlers.values());
        }
        TaskRunner.execute(TAG, () -> {
            for (Runnable handler : due) {
                handler.run();
            }
            owner.report();
        });
    }
}
