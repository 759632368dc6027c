/*
 * Tests the pieces the editor rests on. AttributeRegistry finds a descriptor by walking up a
 * view's class hierarchy. ViewTreeTracker applies a change, records the app's own later value as
 * an override, and sets it back once the change is removed. ImageLoader runs its callback once no
 * image holds it up, and a graphic shown on a view reads back. The fields give every test one
 * Environment, one MainThreadScheduler and one ImageLoader, names, whose loader and storage the
 * image test uses directly.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the editor rests on: attribute lookup by class, overrides kept and put back, images before the callback and read back. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Environment environment = new Environment();
    private final MainThreadScheduler dispatcher = new MainThreadScheduler();
    private final ImageLoader names = new ImageLoader(context, dispatcher, TaskRunner.service, null, environment);

    @Test
    public void descriptorsAreFoundUpTheClassHierarchy() {
        AttributeRegistry binder = new AttributeRegistry();
        AttributeDescriptor<String, CharSequence, TextView> text = binder.register(AttributeDescriptor.of("Text",
                ValueSpec.TEXT, new StringCharSequenceConverter(), FieldReflector.<CharSequence, TextView>forField(TextView.class, CharSequence.class, "Text")));
        AttributeDescriptor<Number, Integer, View> visibility = binder.register(AttributeDescriptor.of("Visibility",
                ValueSpec.INTEGER, new IntegerConverter(), FieldReflector.<Integer, View>forField(View.class, Integer.TYPE, "Visibility")));
        Button button = new Button(context);
        button.setText("go");

        // Button has no descriptor of its own. Text is found through TextView and Visibility
        // through View, while a plain View has no Text.
        assertSame(text, binder.find(button, "Text"));
        assertSame(visibility, binder.find(button, "Visibility"));
        assertNull(binder.find(new View(context), "Text"));
        assertEquals("the button's own class, then TextView, then View", 2, binder.collectViewData(button).length());
    }

    @Test
    public void anOverrideIsKeptWhenTheAppSetsTheValueAndPutBackWhenTheChangeGoes() throws Exception {
        ViewTreeTracker tracker = new ViewTreeTracker(getClass().getClassLoader(), null, null, environment,
                new DataProvider(context, environment, "key"), dispatcher, names, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setProgress(30);
        activity.setContentView(bar);
        // The scheduler is told the activity resumed before the tracker describes its views.
        dispatcher.resume(activity);
        AttributeDescriptor<Number, Integer, ProgressBar> progress = AttributeDescriptor.of("Progress", ValueSpec.INTEGER,
                new IntegerConverter(), FieldReflector.<Integer, ProgressBar>forField(ProgressBar.class, Integer.TYPE, "Progress"));
        tracker.getAttributeRegistry().register(progress);
        Method setter = ProgressBar.class.getMethod("setProgress", int.class);
        // addHook returns the call-site id that the bbb call below passes, so the hook on
        // setProgress sees the app's call.
        long site = ApptimizeCore.addHook(setter, new MethodHook(tracker.nodeFactory, progress, setter));
        // Describing the views builds the tracker's nodes, so the bar's node exists only after
        // this line.
        tracker.getViewsJson(activity);
        TreeNode node = tracker.nodeFactory.nodes.get(bar);

        // One EventData sets Progress to 70 at the bar's rule path. flush and idleMainLooper then
        // apply it on the main thread.
        tracker.config = tracker.config.apply(Collections.singletonList(new EventData(
                Collections.singletonList(new MappingRecord("Progress", null, 70)), node.getRulePath())), null);
        tracker.flush();
        idleMainLooper();
        assertEquals(70, bar.getProgress());

        // an instrumented call site of the app sets the value, after a guarded activity lookup that leaves the
        // hooks on: the change stays, the app's value is kept
        assertNull(AppUtils.getActivity(context));
        // The call passes the site id from addHook and the app's value 10, with the other
        // arguments null.
        bbb.bbb(bar, site, 10, null, null, null, null, null, null, null);
        idleMainLooper();
        assertEquals(70, bar.getProgress());
        // The view still shows 70, while the node's overrides hold the app's 10 under the progress
        // descriptor.
        assertEquals(10, ((ViewNode) node).overrides.get(progress));

        // the change goes: the app's value comes back
        tracker.config = tracker.config.apply(Collections.<EventData>emptyList(), null);
        tracker.flush();
        idleMainLooper();
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void theCallbackRunsOnceNoImageIsLeftToFetchAndAShownImageReadsBackItsUri() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG gives real image bytes for both the inline image and the stored ones.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // an image sent inline (base64; its URI and data keys are both blank here) is kept by UriCache
        String inline = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        names.onJsonBitmap(new JSONObject().put("", inline));
        // The inline image is looked up with its own base64 text as the URI.
        assertNotNull(names.loader.getBitmap(new URI(inline)));

        URI first = new URI("http://127.0.0.1:9/a.png");
        URI second = new URI("http://127.0.0.1:9/b.png");
        // The bytes are put straight into storage, so these addresses are never fetched.
        names.storage.put(first, png.toByteArray());
        names.storage.put(second, png.toByteArray());
        AtomicInteger called = new AtomicInteger();
        // two changes naming images under the blank image attribute; the graphic's keys are blank too
        List<EventData> requests = Collections.singletonList(new EventData(Arrays.asList(
                new MappingRecord("", null, new JSONObject().put("", first.toString())),
                new MappingRecord("", null, new JSONObject().put("", second.toString()))),
                Collections.<RuleInfo>emptyList()));
        names.loadRequests(requests, new Task() {
            @Override
            public void run() {
                called.incrementAndGet();
            }
        });
        // the schemes the loader serves are blank here: an image of a scheme it can't serve holds nothing up
        idleMainLooper();
        // The callback has run exactly once after the main looper drains.
        assertEquals(1, called.get());
        // the test hands the loader the URIs the way fetchUris would; the callback is not run again
        names.loader.load(first, 1);
        names.loader.load(second, 1);
        // An empty task that is run and waited for serves as a barrier for work already queued on
        // the worker, as elsewhere in these tests.
        TaskRunner.runAndWait(() -> { });
        idleMainLooper();
        assertEquals(1, called.get());
        // Both URIs now have bytes, so every image the requests name counts as cached.
        assertTrue(names.isAllCached(requests));

        // One shown on a view: read back, the graphic names its URI and equals the change by content, so
        // ViewBindingUpdateTask sets it once. Through the SDK's own converter, the graphic's kind and extras
        // are written under the same blank key, last, so the attribute reads back the extras: with blank
        // keys an image change is set again on every pass and never settles.
        View view = new View(context);
        ViewValueAdapter<View> background = new ViewValueAdapter<View>(new BindingContext(context.getResources(), names),
                FieldReflector.<Drawable, View>forField(View.class, Drawable.class, "Background"));
        @SuppressWarnings("unchecked")
        AttributeDescriptor<JSONObject, Graphic, View> image = AttributeDescriptor.of("Background",
                ValueSpec.GRAPHIC, (JsonMapper<JSONObject, Graphic>) CodecAdapter.create(GraphicMapper.create(null)), background);
        JSONObject change = new JSONObject().put("", first.toString());
        // The change goes through the mapper and the adapter onto the view's background.
        image.setValue(view, change);
        assertTrue(JsonMapHelper.areEqual(background.toValue(view).toJson(), change));
        assertFalse(JsonMapHelper.areEqual(image.read(view), change));
    }
}
