/*
 * Lets a set of image requests be registered with a callback that runs once they are loaded, and
 * unregistered again.
 */
package com.apptimize;

public interface ImageLoadRegistry
{
    void register(ImageRequestSet handler, Task callback);

    void unregister(ImageRequestSet handler, Task callback);
}
