/*
 * Keys of EventRouter's handler map; each constant has its own subscriber list.
 */
package com.apptimize;

/**
 * The kinds of internal event that the SDK's parts post on its {@link EventRouter}.
 */
enum EventType {
    CERTIFICATE, CACHED_CONFIG, DEVICE_STATE, DUPLICATE_KEY, TIMESTAMP_MISMATCH, VALUE_MISMATCH, METADATA_STATE
}
