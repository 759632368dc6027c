/*
 * Abstract base for parsers that turn an InputStream into a T, sharing one resource cache and four
 * metadata strings that start as null.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ConfigParser<T> {
    public abstract T parse(InputStream inputStream);

    final ResourceCache resourceCache;
    public String source;
    public String name;
    public String contentType;
    public String version;

    private ConfigParser(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
        this.source = null;
        this.name = null;
        this.contentType = null;
        this.version = null;
    }
}
