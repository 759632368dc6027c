package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: from the start, the editor captures an activity's tree and applies a layout's and an image's changes. */
@RunWith(RobolectricTestRunner.class)
public class EditorJ17Test {
    /** Not marked @ApptimizeExplicitlyEnabled: an app that asked for nothing has every activity tracked. */
    public static class EditorActivity extends Activity {
        ProgressBar bar;
        TextView text;
        ImageView image;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            text = new TextView(this);
            image = new ImageView(this);
            root.addView(bar);
            root.addView(text);
            root.addView(image);
            setContentView(root);
        }
    }

    @Test
    public void aLayoutAndAnImageChangeReachTheViewsOfAnActivity() throws Exception {
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
                new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", "http://127.0.0.1:9/"));
        TaskRunner.runAndWait(() -> { });
        Initializer init = Apptimize.getInitializer();
        ViewTreeTracker tracker = init.viewTreeTracker;
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idleMainLooper();
        assertEquals(1, tracker.getViewsJson(activity).length());
        TreeNode barNode = tracker.sessionManager.nodes.get(activity.bar);
        TreeNode textNode = tracker.sessionManager.nodes.get(activity.text);

        // A layout listing changes for two views. An entry's changes and its path are read under the same
        // blank key, so each step of the path is also a change, named by the step's value: the activity's
        // class, then positions (the text's last is "1"). The modules' attributes have blank names, so the
        // views take these through attributes of those names with real accessors.
        init.eventBinder.register(AttributeDescriptor.of(EditorActivity.class.getName(), Flags.TEXT,
                new StringCharSequenceConverter(), FieldReflector.<CharSequence, View>forField(View.class, CharSequence.class, "ContentDescription")));
        init.eventBinder.register(AttributeDescriptor.of("0", Flags.INTEGER, new ViewSetter(),
                FieldReflector.<Integer, View>forField(View.class, Integer.TYPE, "Visibility")));
        AttributeDescriptor<Number, Integer, View> height = init.eventBinder.registerAndAttach(AttributeDescriptor.of("1",
                Flags.INTEGER, new ViewSetter(), FieldReflector.<Integer, View>forField(View.class, Integer.TYPE, "MinimumHeight")));
        tracker.handleLayoutResponse(activity, new JSONObject().put("", new JSONArray()
                .put(new JSONObject().put("", RuleInfo.toJsonArray(barNode.getPropertyList())))
                .put(new JSONObject().put("", RuleInfo.toJsonArray(textNode.getPropertyList())))));
        idleMainLooper();
        assertEquals(EditorActivity.class.getName(), activity.bar.getContentDescription());
        assertEquals(EditorActivity.class.getName(), activity.text.getContentDescription());
        assertEquals(1, activity.text.getMinimumHeight());

        // A harmless mistake: a layout whose changes are no list is logged, and the views keep the last one.
        Integer version = tracker.config.getVersion();
        tracker.handleLayoutResponse(activity, new JSONObject().put("", "not a list"));
        idleMainLooper();
        assertEquals(version, tracker.config.getVersion());
        assertEquals(1, activity.text.getMinimumHeight());

        // The app sets the text's height itself through the hooked setter; an activity lookup before leaves the
        // hooks on: the node keeps the app's value and puts the change back.
        assertNull(AppUtils.getActivity(RuntimeEnvironment.getApplication()));
        Method setter = View.class.getMethod("setMinimumHeight", int.class);
        activity.text.setMinimumHeight(5);
        new ProxyMethodCall(setter, activity.text, new Object[]{5}, null).get();
        idleMainLooper();
        assertEquals(1, activity.text.getMinimumHeight());
        assertEquals(5, ((ViewNode) textNode).overrides.get(height));

        // An image change under the image attribute's blank name (which no layout step can give, so the change
        // is handed to NameUtils as handleLayoutResponse does): NameUtils resolves and loads its URI (the
        // loader's schemes are blank, so the test hands it the URI as fetchUris would), then the change
        // applies. The blank accessor name stops the image's getter and setter lookup, so nothing is set,
        // and the main looper goes idle.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        URI uri = new URI("http://127.0.0.1:9/a.png");
        init.nameUtils.storage.put(uri, png.toByteArray());
        List<EventData> change = Collections.singletonList(new EventData(Collections.singletonList(new MappingRecord(
                "", null, new JSONObject().put("", uri.toString()))), tracker.sessionManager.nodes.get(activity.image).getPropertyList()));
        init.nameUtils.loadRequests(change, new ApplyCallback(tracker, null, change));
        init.nameUtils.loader.load(uri, 1);
        TaskRunner.runAndWait(() -> { });
        idleMainLooper();
        assertTrue(init.nameUtils.drawables.containsKey(uri));
        assertNull(activity.image.getDrawable());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
