/*
 * A callback with a single method; each implementation decides how the upload runs.
 */
package com.apptimize;

/**
 * Run once an entry is stored, to upload it without waiting for the next batch.
 */
interface FlushCallback {
    void flush();
}
