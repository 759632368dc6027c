/*
 * Handles editor messages in pairs that share a path: apply and merge run the message against the
 * current activity through the thread handler's withActivity, update and define post a
 * MessageForwardTask, register and configure start a SchedulerAsyncTask, and refresh asks the
 * tracker to refresh everything.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Acts on the editor's messages from the live connection: applies the layouts it sends to the
 * activity in front, logs its other messages, sends it a picture of the screen with the view tree and has
 * the metadata fetched again.
 */
final class WysiwygController implements MessageHandler {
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

    /**
     * Sends the editor a picture of the activity in front with its view tree. The live connection calls
     * this off the main thread, so the capture starts from {@link SchedulerAsyncTask}.
     */
    @Override
    public void register(JSONObject message) {
        // A fresh task for each message, built from the tracker's activity controller and thread
        // handler.
        new SchedulerAsyncTask(owner.activityController, owner.threadHandler).run();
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
