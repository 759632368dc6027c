/*
 * An immutable pair of timeouts; DEFAULT waits 15 seconds to connect and 30 seconds for data.
 */
package com.apptimize;

/**
 * How long the image loader waits for a server, in milliseconds.
 */
final class LoaderConfig {
    static final LoaderConfig DEFAULT = new LoaderConfig(15000, 30000);
    final int connectTimeout;
    final int readTimeout;

    LoaderConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
