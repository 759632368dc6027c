/*
 * Keeps a LinkedHashSet guarded by this object's lock. Adding a URI twice keeps its first
 * position, and getUris returns a copy in insertion order, so callers can iterate while others add
 * or clear.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The image URIs that the changes being read name, in order, each once.
 */
final class UriQueue {
    private final ImageLoader owner;
    private final Set<URI> uris = new LinkedHashSet<URI>();

    UriQueue(ImageLoader owner) {
        this.owner = owner;
    }

    synchronized void add(URI uri) {
        uris.add(uri);
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
