/*
 * Callback run after a successful flush reply, as ReplyHandler does.
 */
package com.apptimize;

/**
 * Told by an {@link EventReporter} when the events it was given have been flushed.
 */
interface ReporterListener {
    void onFlushed();
}
