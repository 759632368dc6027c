/*
 * Listens for an activity and hands it to the controller owner's handleLayoutResponse, along with
 * the JSON data stored at construction.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends ActivityListener
{
    final JSONObject wysiwygData;
    final WysiwygController controller;
    
    WysiwygActivityCallback(final WysiwygController controller, final JSONObject wysiwygData) {
        this.controller = controller;
        this.wysiwygData = wysiwygData;
    }
    
    @Override
    public void onActivity(final Activity activity) {
        // The same JSON object is passed on every call; it is held by reference, not copied.
        this.controller.owner.handleLayoutResponse(activity, this.wysiwygData);
    }
}
