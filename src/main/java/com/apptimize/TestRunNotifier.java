/*
 * Reports one test run to a listener when the task runs. The stored boolean becomes
 * Apptimize.IsFirstTestRun: true gives YES and false gives NO.
 */
package com.apptimize;

class TestRunNotifier extends BackgroundTask {
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;
    final DataProvider owner;

    TestRunNotifier(DataProvider owner, Apptimize.OnTestRunListener listener,
                           ApptimizeTestInfo testInfo,
                           boolean firstRun) {

        this.owner = owner;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override public void run() {
        listener.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
