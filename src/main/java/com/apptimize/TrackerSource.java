package com.apptimize;

public interface TrackerSource
{
    ResponseHandler getWriter();

    DataSource getReader();

    void reset();
}
