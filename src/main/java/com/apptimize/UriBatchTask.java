package com.apptimize;

import java.net.URI;

class UriBatchTask extends Task {

    final URI uri;
    final int batchNumber;

    final UriCache host;

    UriBatchTask(UriCache aUriCache, URI aUri, int aBatchNumberJobIsStartedFor) {
        host = aUriCache;
        uri = aUri;
        batchNumber = aBatchNumberJobIsStartedFor;
    }

    @Override
    public void run() {
        host.processUri(uri, batchNumber);
    }
}
