package com.apptimize;

public interface ConfigListener
{
    void register(ConfigHandler handler, Counter callback);

    void unregister(ConfigHandler handler, Counter callback);
}
