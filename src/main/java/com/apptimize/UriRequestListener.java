/*
 * A single callback that receives the URI of the image being requested.
 */
package com.apptimize;

import java.net.URI;

/**
 * Asked for an image that only the editor's side can send.
 */
public interface UriRequestListener {
    void onUriRequested(URI uri);
}
