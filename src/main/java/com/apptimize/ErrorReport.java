package com.apptimize;

/**
 * The owner that an {@link ErrorPayload} (an error's code and stack trace) names. Nothing in this source
 * makes one or reports through it.
 */
class ErrorReport {
}
