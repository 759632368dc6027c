package com.apptimize;

import org.json.JSONObject;

class MessageForwardTask extends Counter {

    final JSONObject val$message;
    final WysiwygController controller;

    MessageForwardTask(WysiwygController wysiwygController, JSONObject message) {
        this.controller = wysiwygController;
        this.val$message = message;
    }

    @Override
    public void run() {
        ViewTreeTracker.access$3900(this.controller.owner, this.val$message);
    }
}
