package com.apptimize;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts on the editor's messages from the live connection: applies the layouts it sends to the
 * activity in front, logs its other messages, sends it the view tree and has the metadata fetched again.
 */
final class WysiwygController implements MessageHandler {
    /** The tree's key: a hidden string, blank in this source. */
    private static final String VIEWS = "".intern();
    final ViewTreeTracker owner;

    WysiwygController(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void apply(JSONObject message) {
        owner.threadHandler.withActivity(new WysiwygActivityCallback(this, message));
    }

    @Override
    public void merge(JSONObject message) {
        apply(message);
    }

    @Override
    public void update(JSONObject message) {
        owner.threadHandler.post(new MessageForwardTask(this, message));
    }

    @Override
    public void define(JSONObject message) {
        update(message);
    }

    /** Sends the editor the view tree of the activity in front. */
    @Override
    public void register(JSONObject message) {
        owner.threadHandler.withActivity(new ActivityListener() {
            @Override
            public void onActivity(Activity activity) {
                try {
                    owner.interactionTracker.record(new JSONObject().put(VIEWS, owner.getViewsJson(activity)));
                } catch (JSONException e) {
                    ApptimizeLogger.warning(ViewTreeTracker.logTag, String.valueOf(activity), e);
                }
                owner.flushInteractions();
            }
        });
    }

    @Override
    public void configure(JSONObject message) {
        register(message);
    }

    @Override
    public void refresh() {
        owner.refreshAll();
    }
}
