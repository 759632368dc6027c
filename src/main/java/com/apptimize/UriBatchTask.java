package com.apptimize;

import java.net.URI;

class UriBatchTask extends Task {

    final URI val$uri;
    final int val$batchNumber;

    final UriCache host;

    UriBatchTask(UriCache aUriCache, URI aUri, int aBatchNumberJobIsStartedFor) {
        host = aUriCache;
        val$uri = aUri;
        val$batchNumber = aBatchNumberJobIsStartedFor;
    }

    @Override
    public void run() {
        host.processUri(val$uri, val$batchNumber);
    }
}
