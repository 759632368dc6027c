/*
 * Supplies the changes that ImageLoader.register and unregister resolve into image URIs.
 */
package com.apptimize;

import java.util.List;

/**
 * A set of changes whose images must be there before they apply.
 */
public interface ImageRequestSet {
    List<EventData> getRequests();
}
