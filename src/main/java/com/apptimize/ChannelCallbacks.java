/*
 * Adds connection lifecycle callbacks to WebSocketListener; each receives the client concerned,
 * and onError also receives the exception.
 */
package com.apptimize;

/**
 * A {@link WebSocketListener} that also hears of its channel's open, close, timeout and error.
 */
interface ChannelCallbacks extends WebSocketListener {
    void onOpen(WebSocketClient client);

    void onClose(WebSocketClient client);

    void onTimeout(WebSocketClient client);

    void onError(WebSocketClient client, Exception error);
}
