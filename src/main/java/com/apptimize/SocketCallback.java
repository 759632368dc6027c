/*
 * Forwards WebSocketConnection events to the client. Open stores the server version before
 * notifying, messages pass straight through, and both close and error schedule a reconnect.
 */
package com.apptimize;

/**
 * Hands the events of a {@link WebSocketConnection} on to its {@link WebSocketClient}.
 */
class SocketCallback {
    final WebSocketClient client;

    /**
     * The second argument is ignored.
     */
    SocketCallback(WebSocketClient client, Object unused) {
        this.client = client;
    }

    void onOpen(String serverVersion) {
        client.version = serverVersion;
        client.onOpened();
    }

    void onText(String payload) {
        client.onMessage(payload);
    }

    void onBinary(byte[] payload) {
        client.onBinaryMessage(payload);
    }

    void onClose(String reason) {
        client.scheduleReconnect(reason);
    }

    void onError(Exception error) {
        client.onFailure(error);
        // The error is reported first, then a reconnect is scheduled with the error's text as the
        // reason.
        client.scheduleReconnect(String.valueOf(error));
    }
}
