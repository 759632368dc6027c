/*
 * Defers processing of one URI: when run, passes the URI and its batch number to the cache's
 * processUri.
 */
package com.apptimize;

import java.net.URI;

class UriBatchTask extends Task {

    final URI uri;
    final int batchNumber;

    final UriCache host;

    UriBatchTask(UriCache uriCache, URI uri, int batchNumber) {
        host = uriCache;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        host.processUri(uri, batchNumber);
    }
}
