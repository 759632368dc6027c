/*
 * Abstract, with no state or shared code, so each subclass supplies every step from connect
 * through shutdown.
 */
package com.apptimize;

/**
 * Reports the app's events and errors: in this process ({@link ReportingAdapter}) or through
 * {@link ApptimizeService} ({@link RemoteServiceClient}).
 */
abstract class EventReporter {
    abstract int getProcessId();

    abstract void connect();

    /**
     * The metaData array may hold values of any type; how they are sent is up to the subclass.
     */
    abstract void logEvent(String label, String type, long timestamp, Object[] metaData);

    abstract void logError(String label, String type, long timestamp, Object[] metaData);

    abstract void setListener(ReporterListener listener);

    abstract void flush();

    abstract void disconnect();

    abstract void shutdown();
}
