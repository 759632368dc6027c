package com.apptimize;

import java.net.HttpURLConnection;

public interface ResponseListener<T>
{
    void onFinish();
    
    void onRequest(final HttpURLConnection p0);
    
    void onResponse(final T p0, final HttpURLConnection p1);
    
    void onStart();
}
