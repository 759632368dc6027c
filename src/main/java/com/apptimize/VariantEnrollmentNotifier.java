/*
 * Hands one variant and its listener to the DataProvider's notifyEnrolled when run. The call holds
 * a lock on this task object, which only excludes other code that locks the same task.
 */
package com.apptimize;

class VariantEnrollmentNotifier extends BackgroundTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final VariantNode variant;
    final DataProvider owner;

    VariantEnrollmentNotifier(DataProvider owner,
                                     Apptimize.OnTestEnrollmentChangedListener listener,
                                     VariantNode variant) {

        this.owner = owner;
        this.listener = listener;
        this.variant = variant;
    }

    @Override public void run() {
        synchronized (this) {
            owner.notifyEnrolled(listener, variant);
        }
    }
}
