package com.apptimize;

/**
 * Reports an error the SDK met: its code and stack trace (ErrorPayload) go out on the EventRouter
 * as an ERROR event.
 */
class ErrorReport {
    private final Analytics analytics;

    ErrorReport(Analytics analytics) {
        this.analytics = analytics;
    }

    void report(String code, Throwable throwable) {
        analytics.getEventRouter().post(EventType.ERROR,
                new ErrorPayload(this, code, ApptimizeLogger.stackTraceString(throwable)));
    }
}
