/*
 * A TimerTask that, when its timer runs it, fires the client's subscription at once.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * Opens a {@link WebSocketClient}'s connection again once its reconnect delay has passed.
 */
class ReconnectTask extends TimerTask {
    final WebSocketClient client;

    ReconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.subscription.fireNow();
    }
}
