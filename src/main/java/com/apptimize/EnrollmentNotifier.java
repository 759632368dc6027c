/*
 * Tells one enrollment listener about one test. It logs a verbose line, then calls
 * onEnrolledInTest with the test info stored at construction.
 */
package com.apptimize;

class EnrollmentNotifier extends BackgroundTask {
    private final static String tag = "".intern();
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final DataProvider owner;

    EnrollmentNotifier(DataProvider owner, Apptimize.OnTestEnrollmentChangedListener listener,
                              ApptimizeTestInfo testInfo) {

        this.owner = owner;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override public void run() {
        ApptimizeLogger.verbose(tag, tag);
        listener.onEnrolledInTest(testInfo);
    }
}
