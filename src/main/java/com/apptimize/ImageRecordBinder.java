/*
 * Reports a list of changes as ready once ImageLoader.isAllCached finds a drawable for every image
 * URI they resolve to.
 */
package com.apptimize;

import java.util.List;

/**
 * Changes can be bound when every image they name is loaded.
 */
final class ImageRecordBinder implements RecordBinder {
    private final ImageLoader images;

    ImageRecordBinder(ImageLoader images) {
        this.images = images;
    }

    @Override
    public boolean isReady(List<EventData> requests) {
        return images.isAllCached(requests);
    }
}
