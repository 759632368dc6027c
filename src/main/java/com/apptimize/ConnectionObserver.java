/*
 * Runnable that calls open on its client, so a connection attempt can be handed to anything that
 * runs Runnables.
 */
package com.apptimize;

/**
 * Opens a {@link WebSocketClient}'s connection when its subscription fires.
 */
class ConnectionObserver implements Runnable {
    final WebSocketClient client;

    ConnectionObserver(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.open();
    }
}
