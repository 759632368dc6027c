package com.apptimize;

class VariantEnrollmentNotifier extends BackgroundTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final BooleanNode variant;
    final DataProvider owner;

    VariantEnrollmentNotifier(DataProvider owner,
                                     Apptimize.OnTestEnrollmentChangedListener listener,
                                     BooleanNode variant) {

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
