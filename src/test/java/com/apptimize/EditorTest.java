/*
 * Runs the full start through Apptimize.setup and drives ViewTreeTracker. A config variant's view
 * change is applied to a live activity's TextView and removed again when the variant goes. The app
 * announces pages and popups through the public ViewRegistry. The editor's register request
 * pictures only an activity that has been laid out. Each test calls start, which clears the static
 * initializer and runs setup again, so tests do not share a start. Changes reach a text through
 * the "label" attribute that label registers.
 */
package com.apptimize;

import static com.apptimize.FlagsAndOverridesTest.variant;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * From the start, a config variant's view change reaches the views of an activity, and goes with it; the app
 * announces its pages and popups; the editor's request for the screen pictures it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** Not marked @ApptimizeExplicitlyEnabled: an app that asked for nothing has every activity tracked. */
    public static class EditorActivity extends Activity {
        /**
         * The view is kept so tests can reach it and look up its node by identity.
         */
        TextView text;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            text = new TextView(this);
            text.setText("own");
            root.addView(text);
            setContentView(root);
        }
    }

    static Initializer start() {
        // The initializer is static. Clearing it makes setup build a new one for each test.
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", "http://127.0.0.1:9/"));
        // Waits for the work setup queued on the worker, so getInitializer returns a finished
        // start.
        TaskRunner.runAndWait(() -> { });
        return Apptimize.getInitializer();
    }

    /** The modules' attributes have blank names, so a text takes its change through one the test names. */
    static void label(Initializer init) {
        init.attributeRegistry.register(AttributeDescriptor.of("label", ValueSpec.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, TextView>forField(TextView.class, CharSequence.class, "Text")));
    }

    @Test
    public void aVariantsViewChangeShowsOnTheViewAndTheAppsValueComesBackWhenTheVariantGoes() throws Exception {
        Initializer init = start();
        ViewTreeTracker tracker = init.viewTreeTracker;
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idleMainLooper();
        // After setup and idleMainLooper the tracker has a node for the activity's text, whose
        // rule path the change below targets.
        TreeNode textNode = tracker.nodeFactory.nodes.get(activity.text);

        label(init);
        // Variant 7 carries one EventNode that sets label to "changed" at the text node's path.
        init.dataProvider.applyConfig(new RootNode(List.of(variant(7, List.of(), new EventNode(new EventData(
                List.of(new MappingRecord("label", null, "changed")), textNode.getRulePath()))))));
        idleMainLooper();
        assertEquals("changed", activity.text.getText().toString());

        // A harmless mistake: a layout from the editor whose changes are no list is logged; the change stays.
        Integer version = tracker.config.getVersion();
        tracker.handleLayoutResponse(activity, new JSONObject().put("", "not a list"));
        idleMainLooper();
        // The same config version shows the response did not replace the config.
        assertEquals(version, tracker.config.getVersion());
        assertEquals("changed", activity.text.getText().toString());

        // An empty root drops variant 7, so the text goes back to its own value.
        init.dataProvider.applyConfig(new RootNode(List.of()));
        idleMainLooper();
        assertEquals("own", activity.text.getText().toString());
    }

    static class Page {
    }

    @Test
    public void theAppAnnouncesAPagesPositionAndAPopupThroughThePublicRegistry() throws Exception {
        Initializer init = start();
        ViewTreeTracker tracker = init.viewTreeTracker;
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idleMainLooper();
        ViewRegistry registry = Apptimize.getViewRegistry();
        Page page = new Page();
        LinearLayout pageView = new LinearLayout(activity);
        TextView pageText = new TextView(activity);
        pageText.setText("own");
        pageView.addView(pageText);

        // The page is shown at position 1, which is the position the change's rule path is built
        // from.
        registry.objectShown(page, pageView, 1, activity);
        idleMainLooper();
        label(init);
        init.dataProvider.applyConfig(new RootNode(List.of(variant(7, List.of(), new EventNode(new EventData(
                List.of(new MappingRecord("label", null, "changed")),
                tracker.nodeFactory.nodes.get(pageText).getRulePath()))))));
        idleMainLooper();
        assertEquals("changed", pageText.getText().toString());

        // shown again on page 2: its tree is described by page 2, which the change for page 1 doesn't name
        registry.objectShown(page, pageView, 2, activity);
        idleMainLooper();
        assertEquals("[{\"\":2}]", RuleInfo.toJsonArray(tracker.objectCache.getTracker(page).getRulePath()).toString());
        // The change targets the page-1 path, so at position 2 it no longer applies and the text
        // is back to "own".
        assertEquals("own", pageText.getText().toString());

        Object popup = new Object();
        registry.elementAttached(popup, new TextView(activity));
        idleMainLooper();
        // The attached popup adds a second entry next to the activity in the views JSON.
        assertEquals(2, tracker.getViewsJson(activity).length());
        assertEquals(List.of(popup), tracker.getElementObjects());
        // Detaching an object that was never attached leaves the list as it was.
        registry.elementDetached(new Object());
        idleMainLooper();
        assertEquals(List.of(popup), tracker.getElementObjects());
        registry.elementDetached(popup);
        idleMainLooper();
        assertEquals(1, tracker.getViewsJson(activity).length());
        assertEquals(List.of(), tracker.getElementObjects());
    }

    /** What the live connection was handed to send (it is not connected here, so it logs each one). */
    static long sent() {
        // Each message handed to the unconnected client writes one log line under its tag, so the
        // log count is the count of messages.
        return ShadowLog.getLogsForTag(WebSocketClient.TAG).size();
    }

    @Test
    public void theEditorsRequestForTheScreenPicturesOnlyAWindowThatHasASize() throws Exception {
        MessageHandler editor = start().viewTreeTracker.getDelegate();
        // developerMode is static. It is set only inside try, and finally turns it off whether or
        // not an assertion fails.
        Config.developerMode = true;
        try {
            // in front but never laid out: ActivityController.capture skips a window of size zero
            Robolectric.buildActivity(EditorActivity.class).create().start().resume();
            ShadowLog.clear();
            editor.register(new JSONObject());
            idleMainLooper();
            assertEquals(0, sent());

            // setup() also makes the activity visible, so it is laid out and gets a size.
            Robolectric.buildActivity(EditorActivity.class).setup();
            editor.register(new JSONObject());
            idleMainLooper();
            assertEquals(1, sent());
        } finally {
            Config.developerMode = false;
        }
    }
}
