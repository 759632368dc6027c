/*
 * Reads the client's connection state under the client's lock, then acts outside it. While
 * connecting it fires the subscription at once, while connected it pings the socket, and once
 * disconnected it cancels the heartbeat. Any other state does nothing.
 */
package com.apptimize;

/**
 * The heartbeat of a {@link WebSocketClient}: opens the connection it was asked to make, pings it while
 * connected, and stops once the client is disconnected.
 */
class HeartbeatTask implements Heartbeat {
    final WebSocketClient client;

    HeartbeatTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void beat() {
        ConnectionState state;
        synchronized (client) {
            // Only the read is locked, so the ping or the reconnect runs without holding the
            // client's lock.
            state = client.state;
        }
        if (state == ConnectionState.CONNECTING) {
            client.subscription.fireNow();
        } else if (state == ConnectionState.CONNECTED) {
            client.socket.ping();
        } else if (state == ConnectionState.DISCONNECTED) {
            client.cancelHeartbeat();
        }
    }
}
