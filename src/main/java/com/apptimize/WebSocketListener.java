/*
 * Three callbacks: connection up, one decoded JSON message, connection down.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Told by a {@link WebSocketClient} when its connection opens, a message arrives, or the connection drops.
 */
interface WebSocketListener {
    void onConnected();

    void onMessage(JSONObject message);

    void onDisconnected();
}
