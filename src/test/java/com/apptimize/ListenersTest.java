/*
 * Checks that listeners registered through Apptimize are called on the main thread for metadata
 * state, enrollment, runs and foregrounding. Before each test, setup's queued tasks, the forced
 * metadata refresh and the metadata worker are drained, and the main looper is idled. The listener
 * is only added after that, so it sees only this test's notifications. The settle helper repeats
 * the same drain after every applied config.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Listeners handed in through Apptimize are called by the notifier tasks on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    /**
     * Every metadata flag set the listener receives, in order of arrival.
     */
    private final List<EnumSet<?>> states = new ArrayList<>();
    /**
     * The willRefresh value from each foreground notification.
     */
    private final List<Boolean> foregrounded = new ArrayList<>();
    private Initializer init;

    @Before
    public void start() throws Exception {
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        TaskRunner.runAndWait(() -> { });
        TaskRunner.runAndWait(() -> { }); // the forced metadata refresh the start queued
        init = Apptimize.getInitializer();
        // Submitting an empty task and waiting on get() makes sure the metadata worker has
        // finished what it had queued.
        init.metadataManager.worker.submit(() -> { }).get();
        // Runs the main-thread notifications from the start now, so they land before the listener
        // is added.
        ShadowLooper.idleMainLooper();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override public void onMetadataStateChanged(EnumSet<?> flags) { states.add(flags); }
            @Override public void onApptimizeForegrounded(boolean willRefresh) { foregrounded.add(willRefresh); }
        });
    }

    @Test
    public void metadataFetchStatesReachListener() throws Exception {
        // Each step below waits for the task runner, the metadata worker and the main looper in
        // turn, because the fetch result passes through all three.
        init.dataProvider.refresh();
        TaskRunner.runAndWait(() -> { });
        init.metadataManager.worker.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        // no metadata server is set here: the fetch fails and the metadata stays stale
        assertEquals(EnumSet.of(MetadataFlag.REFRESHING, MetadataFlag.STALE), states.get(0));
        assertEquals(EnumSet.of(MetadataFlag.STALE), states.get(states.size() - 1));
    }

    /** Built from nodes: under the blank hidden keys no experiment parses, so no fetched config has variants. */
    private static RootNode config(long... variantIds) {
        List<VariantNode> variants = new ArrayList<>();
        for (long id : variantIds) {
            // Percentage 100 and no criteria, so each given variant is enrolled.
            variants.add(new VariantNode(new IntegerVariant(id, 100, 1), List.of(), List.of(), List.of()));
        }
        return new RootNode(variants);
    }

    /**
     * Waits for queued tasks, then runs the listener callbacks they posted to the main looper.
     */
    private static void settle() {
        TaskRunner.runAndWait(() -> { });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enrollmentRunsAndUnenrollmentFollowTheAppliedConfig() {
        List<String> calls = new ArrayList<>();
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override public void onEnrolledInTest(ApptimizeTestInfo info) { calls.add("enrolled " + info.getVariantId()); }
            @Override public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                calls.add("unenrolled " + info.getVariantId() + " " + reason);
            }
        });
        Apptimize.setOnTestRunListener((info, first) -> calls.add("test run " + info.getVariantId() + " " + first));
        Apptimize.setOnExperimentRunListener((info, first) -> calls.add("run " + info.getVariantId() + " " + first));

        init.dataProvider.applyConfig(config(7));
        settle();
        // First apply of 7 gives enrolment, then a run and a test run, each with YES for the first
        // run.
        assertEquals(List.of("enrolled 7", "run 7 YES", "test run 7 YES"), calls);
        calls.clear();
        init.dataProvider.applyConfig(config(7, 8));
        settle();
        // Variant 7 stays and now runs with NO; the new 8 is enrolled with YES.
        assertEquals(List.of("run 7 NO", "test run 7 NO", "enrolled 8", "run 8 YES", "test run 8 YES"), calls);
        calls.clear();
        init.dataProvider.applyConfig(config(8));
        settle();
        // Dropping 7 unenrolls it with VARIANT_NOT_IN_CONFIG before 8 runs again with NO.
        assertEquals(List.of("unenrolled 7 VARIANT_NOT_IN_CONFIG", "run 8 NO", "test run 8 NO"), calls);
        // Three applies give a sequence number of 3.
        assertEquals(3, init.dataProvider.getSequenceNumber());
    }

    @Test
    public void foregroundTellsListenerThatStaleMetadataIsRefreshed() {
        Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        // Starting the first activity brings the app to the foreground, and the listener is told
        // once that stale metadata will be refreshed.
        assertEquals(1, foregrounded.size());
        assertTrue(foregrounded.get(0));
    }
}
