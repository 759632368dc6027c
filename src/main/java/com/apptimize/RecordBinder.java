/*
 * A single check: whether the given change requests can be bound now.
 */
package com.apptimize;

import java.util.List;

/**
 * Tells whether the records of some changes can be bound to views now.
 */
public interface RecordBinder {
    boolean isReady(List<EventData> requests);
}
