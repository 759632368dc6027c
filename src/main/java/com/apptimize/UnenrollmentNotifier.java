/*
 * Tells one enrollment listener that a test's enrollment ended. It logs a verbose line first, then
 * passes the stored test info and unenrollment reason to onUnenrolledInTest.
 */
package com.apptimize;

class UnenrollmentNotifier extends BackgroundTask {
    private final static String tag = "".intern();
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    /**
     * The reason reaches the listener unchanged; run does no mapping or checks on it.
     */
    final Apptimize.UnenrollmentReason reason;
    final DataProvider owner;

    UnenrollmentNotifier(DataProvider owner,
                                Apptimize.OnTestEnrollmentChangedListener listener,
                                ApptimizeTestInfo testInfo,
                                Apptimize.UnenrollmentReason reason) {

        this.owner = owner;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override public void run() {
        ApptimizeLogger.verbose(tag, tag);
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
