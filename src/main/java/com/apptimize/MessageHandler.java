/*
 * Declares the actions taken on live-connection messages: six of them take the message's JSON and
 * refresh takes none.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Acts on the messages of the live connection that change what the app shows.
 */
interface MessageHandler {
    void apply(JSONObject message);

    void configure(JSONObject message);

    void define(JSONObject message);

    void merge(JSONObject message);

    void refresh();

    void register(JSONObject message);

    void update(JSONObject message);
}
