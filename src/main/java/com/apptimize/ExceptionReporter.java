package com.apptimize;

/**
 * The owner that an {@link ExceptionDataMap} (an exception's fingerprint) names. Nothing in this source
 * makes one or reports through it.
 */
class ExceptionReporter {
}
