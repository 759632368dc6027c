/*
 * Defers recording a JSON interaction message: when run, it passes the stored message to
 * recordInteraction on the controller's owner.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageForwardTask extends Task {

    final JSONObject message;
    final WysiwygController controller;

    MessageForwardTask(WysiwygController wysiwygController, JSONObject message) {
        this.controller = wysiwygController;
        this.message = message;
    }

    @Override
    public void run() {
        this.controller.owner.recordInteraction(this.message);
    }
}
