/*
 * Robolectric tests of the SDK's activity state tracker: each test sets the SDK up afresh, drives
 * a real Activity through its lifecycle, and checks the exact sequence of listener calls that a
 * Recorder collects, including the delay before a pause turns into a background event.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tracker the start put on the Application's activity callbacks, driven by a real Activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    /**
     * Records each callback as a short word, in order; the list is copy-on-write and backgroundAt
     * volatile since onBackground may arrive on another thread, which the latch lets the test wait
     * for.
     */
    static class Recorder implements ActivityLifecycleListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final CountDownLatch background = new CountDownLatch(1);

        @Override public void onFirstResume(Activity activity) { calls.add("first"); }
        @Override public void onResume(Activity activity) { calls.add("resume"); }
        @Override public void onPause(Activity activity) { calls.add("pause"); }
        volatile long backgroundAt;

        @Override public void onBackground() { calls.add("background"); backgroundAt = System.nanoTime(); background.countDown(); }
    }

    private Initializer init;
    private final Recorder recorder = new Recorder();

    @Before
    public void start() {
        // Clearing the stored initializer means each test's setup starts with no initializer.
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        // Runs an empty task and waits for it before the initializer is read.
        TaskRunner.runAndWait(() -> { });
        init = Apptimize.getInitializer();
    }

    @Test
    public void firstResumePauseTimerToBackgroundThenResume() throws Exception {
        init.activityStateTracker.addListener(recorder);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("first"), recorder.calls);

        long pausedAt = System.nanoTime();
        activity.pause();
        assertTrue(recorder.background.await(5, TimeUnit.SECONDS));
        // The background event must come no earlier than 600 ms after the pause.
        assertTrue("not in the background before 600 ms", recorder.backgroundAt - pausedAt >= 600_000_000L);

        activity.resume();
        assertEquals(Arrays.asList("first", "pause", "background", "resume"), recorder.calls);
    }

    @Test
    public void resumeWithinTimerStaysInForeground() throws Exception {
        init.activityStateTracker.addListener(recorder);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        activity.resume();
        // Runs the timer's task by hand after the resume, so no background event may follow.
        new PauseTimerTask(init.activityStateTracker).run(); // what the pause timer runs when it fires
        assertEquals(Arrays.asList("first", "pause"), recorder.calls);
    }

    @Test
    public void listenerAddedLaterIsBroughtUpToDate() {
        Robolectric.buildActivity(Activity.class).setup();
        init.activityStateTracker.addListener(recorder);
        // The listener joins after the activity first resumed and still gets the first-resume call
        // replayed.
        assertEquals(Arrays.asList("first"), recorder.calls);
    }

    @Test
    public void guardedListenerSkippedWhileDeviceCacheEnabled() {
        init.activityStateTracker.addListener(recorder);
        init.deviceCache.setEnabled(true);
        Robolectric.buildActivity(Activity.class).setup().pause();
        // With the device cache enabled, the listener sees neither the first resume nor the pause.
        assertEquals(Arrays.asList(), recorder.calls);
    }
}
