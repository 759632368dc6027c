/*
 * Each create call returns a new, unconnected WebSocketConnection; connect must run on it before
 * sending works.
 */
package com.apptimize;

import java.net.URI;
import java.util.List;

/**
 * Makes the {@link WebSocketConnection}s that {@link WebSocketClient}s talk through.
 */
class WebSocketFactory {
    WebSocketConnection create(URI uri, SocketCallback callback, List<?> headers) {
        return new WebSocketConnection(uri, callback, headers);
    }
}
