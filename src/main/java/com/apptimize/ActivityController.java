/*
 * Draws the window of the front activity into a bitmap, encodes it as base64 PNG and hands it to
 * the tracker as one interaction, which is flushed at once. captureFront and capture start the
 * work through tasks that call back into this controller. sendShot also adds the view tree when
 * asked to.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the editor a picture of the activity in front, with its view tree.
 */
final class ActivityController {
    /** The keys of the picture's message: hidden strings, blank in this source. */
    private static final String SHOT = "".intern();
    private static final String VIEWS = "".intern();
    private final ViewTreeTracker tracker;

    ActivityController(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    /** Pictures the activity in front of the dispatcher, on the main thread. */
    void captureFront(MainThreadScheduler scheduler) {
        final Activity activity = scheduler.getActivity();
        if (activity != null) {
            new ActivityCallbackTask(this, activity).run();
        }
    }

    void capture(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        // A window that is not yet laid out has zero size, and createBitmap throws on a zero width
        // or height, so nothing is sent then.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new ActivityShotTask(this, activity, shot).run();
    }

    void sendShot(Activity activity, Bitmap shot, JSONObject message, boolean withViews) {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            // A null message starts a new object; a message that is given is filled in place.
            final JSONObject json = message == null ? new JSONObject() : message;
            json.put(SHOT, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            if (withViews) {
                json.put(VIEWS, tracker.getViewsJson(activity));
            }
            tracker.recordInteraction(json);
            // Flushing right after recording sends this picture without waiting for later
            // interactions.
            tracker.flushInteractions();
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewTreeTracker.logTag, String.valueOf(activity), e);
        }
    }
}
