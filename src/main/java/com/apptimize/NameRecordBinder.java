package com.apptimize;

import java.util.List;

/**
 * Changes can be bound when every image they name is loaded.
 */
final class NameRecordBinder implements RecordBinder {
    private final NameUtils names;

    NameRecordBinder(NameUtils names) {
        this.names = names;
    }

    @Override
    public boolean isReady(List<EventData> requests) {
        return names.isAllCached(requests);
    }
}
