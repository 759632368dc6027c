package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the editor reads the view tree of an activity and applies a change, through the parts the start made. */
@RunWith(RobolectricTestRunner.class)
public class EditorJ17Test {
    @ApptimizeExplicitlyEnabled
    public static class EditorActivity extends Activity {
        ProgressBar bar;
        SearchView search;
        TextView text;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setProgress(30);
            search = new SearchView(this);
            text = new TextView(this);
            root.addView(bar);
            root.addView(search);
            root.addView(text);
            setContentView(root);
        }
    }

    @Test
    public void treeOfAnActivityAndAChangeAppliedToIt() throws Exception {
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", "http://127.0.0.1:9/"));
        TaskRunner.runAndWait(() -> { });
        Initializer init = Apptimize.getInitializer();
        ViewTreeTracker tracker = init.viewTreeTracker;
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idleMainLooper();

        // The modules registered the ProgressBar and SearchView attributes (under this source's blank names).
        assertEquals(ProgressBar.class, init.eventBinder.find(activity.bar, "").getBinding().getViewClass());
        assertEquals(SearchView.class, init.eventBinder.find(activity.search, "").getBinding().getViewClass());
        // An attribute with a real accessor name, as the editor's attribute sets carry them.
        AttributeDescriptor<Number, Integer, ProgressBar> progress = init.eventBinder.registerAndAttach(
                AttributeDescriptor.of("Progress", Flags.INTEGER, new ViewSetter(),
                        FieldReflector.<Integer, ProgressBar>forField(ProgressBar.class, Integer.TYPE, "Progress")));

        JSONArray views = tracker.getViewsJson(activity);
        assertEquals(1, views.length());
        TreeNode barNode = tracker.sessionManager.nodes.get(activity.bar);
        assertNotNull(tracker.sessionManager.nodes.get(activity.search));
        assertNotNull(tracker.sessionManager.nodes.get(activity.text));
        // Every key of a node's JSON is blank in this source, so the last entry written stays:
        // the view's bound attributes, each {"": value}.
        JSONArray bound = barNode.toJson().getJSONArray("");
        assertEquals(1, bound.length());
        assertEquals(30, bound.getJSONObject(0).getInt(""));

        tracker.config = tracker.config.apply(Collections.singletonList(new EventData(
                Collections.singletonList(new MappingRecord("Progress", null, 70)), barNode.getPropertyList())), null);
        tracker.flush();
        idleMainLooper();
        assertEquals(70, activity.bar.getProgress());
        assertEquals(30, ((ViewNode) barNode).overrides.get(progress));

        // The app sets the value itself; the hooked call reaches the node, which keeps the app's
        // value and puts the change back.
        Config.checkCallers = true;
        Method setter = ProgressBar.class.getMethod("setProgress", int.class);
        activity.bar.setProgress(10);
        new ProxyMethodCall(setter, activity.bar, new Object[]{10}, null).get();
        idleMainLooper();
        assertEquals(70, activity.bar.getProgress());
        assertEquals(10, ((ViewNode) barNode).overrides.get(progress));
        assertEquals(setter, progress.getMethods().get(0));
        JSONObject shown = barNode.toJson().getJSONArray("").getJSONObject(0);
        assertEquals(70, shown.getInt(""));
        Config.checkCallers = false;
    }
}
