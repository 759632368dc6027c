/*
 * Connection lifecycle states of a WebSocketClient, which moves between them itself.
 */
package com.apptimize;

/**
 * The states of a {@link WebSocketClient}'s connection.
 */
enum ConnectionState {
    DISCONNECTED, CONNECTING, OPENING, CONNECTED, CLOSING, RECONNECT_PENDING
}
