package com.apptimize;

import static com.apptimize.ConfigJ9Test.variant;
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

/** J17: from the start, a config variant's view change reaches the views of an activity, and goes with it. */
@RunWith(RobolectricTestRunner.class)
public class EditorJ17Test {
    /** Not marked @ApptimizeExplicitlyEnabled: an app that asked for nothing has every activity tracked. */
    public static class EditorActivity extends Activity {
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

    @Test
    public void aVariantsViewChangeShowsOnTheViewAndTheAppsValueComesBackWhenTheVariantGoes() throws Exception {
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", "http://127.0.0.1:9/"));
        TaskRunner.runAndWait(() -> { });
        Initializer init = Apptimize.getInitializer();
        ViewTreeTracker tracker = init.viewTreeTracker;
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idleMainLooper();
        TreeNode textNode = tracker.sessionManager.nodes.get(activity.text);

        // The modules' attributes have blank names, so the text takes the change through one the app names.
        init.eventBinder.register(AttributeDescriptor.of("label", Flags.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, TextView>forField(TextView.class, CharSequence.class, "Text")));
        init.dataProvider.applyConfig(new ArrayNode(List.of(variant(7, List.of(), new EventNode(new EventData(
                List.of(new MappingRecord("label", null, "changed")), textNode.getPropertyList()))))));
        idleMainLooper();
        assertEquals("changed", activity.text.getText().toString());

        // A harmless mistake: a layout from the editor whose changes are no list is logged; the change stays.
        Integer version = tracker.config.getVersion();
        tracker.handleLayoutResponse(activity, new JSONObject().put("", "not a list"));
        idleMainLooper();
        assertEquals(version, tracker.config.getVersion());
        assertEquals("changed", activity.text.getText().toString());

        init.dataProvider.applyConfig(new ArrayNode(List.of()));
        idleMainLooper();
        assertEquals("own", activity.text.getText().toString());
    }
}
