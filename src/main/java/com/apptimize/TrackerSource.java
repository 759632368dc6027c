package com.apptimize;

public interface TrackerSource
{
    ResponseHandler getState();

    DataSource getConfig();

    void reset();
}
