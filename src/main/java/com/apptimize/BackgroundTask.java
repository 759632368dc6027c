/*
 * Base of the tasks run on the worker thread; subclasses supply run().
 */
package com.apptimize;

/**
 * A unit of work run on the SDK's worker thread ({@link TaskRunner}).
 */
abstract class BackgroundTask implements Runnable {
    static int mode;
}
