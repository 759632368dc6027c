package com.apptimize;

/**
 * Reports an exception by its fingerprint (ExceptionDataMap: the checksum of its class and frames)
 * on the EventRouter as an ERROR event.
 */
class ExceptionReporter {
    private final Analytics analytics;

    ExceptionReporter(Analytics analytics) {
        this.analytics = analytics;
    }

    void report(Exception exception) {
        analytics.getEventRouter().post(EventType.ERROR, new ExceptionDataMap(this, exception));
    }
}
