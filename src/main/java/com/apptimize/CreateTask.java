/*
 * Opens the helper's database for writing on the worker, logs runtime failures, and always clears
 * the helper's init-in-progress flag.
 */
package com.apptimize;

/**
 * Creates a {@link DatabaseHelper}'s database off the caller's thread; the helper reads as created
 * once it has run.
 */
class CreateTask extends BackgroundTask {
    final DatabaseHelper owner;

    CreateTask(DatabaseHelper owner) {
        this.owner = owner;
    }

    @Override public void run() {
        try {
            owner.openWritable();
        } catch (RuntimeException e) {
            ApptimizeLogger.error(DatabaseHelper.TAG, e.toString(), e);
        } finally {
            // Placed in finally so that a failed open still clears the flag; otherwise the helper
            // would keep reading as still being created.
            owner.initInProgress.set(false);
        }
    }
}
