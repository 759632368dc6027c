package com.apptimize;

public interface ImageLoadRegistry
{
    void register(ImageRequestSet handler, Counter callback);

    void unregister(ImageRequestSet handler, Counter callback);
}
