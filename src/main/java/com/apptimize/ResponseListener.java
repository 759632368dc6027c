/*
 * Callbacks for an HTTP exchange: a start and a finish hook, one when the connection is ready, and
 * one with the response of type T and its connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;

public interface ResponseListener<T>
{
    void onFinish();
    
    void onRequest(final HttpURLConnection connection);
    
    void onResponse(final T response, final HttpURLConnection connection);
    
    void onStart();
}
