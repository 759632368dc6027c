/*
 * Subclasses supply run. The three static ints are shared by every Task across all threads.
 */
package com.apptimize;

/**
 * A unit of work run on the UI thread or a worker. Its static fields are the branch flags that
 * the tasks read and bump.
 */
abstract class Task implements Runnable {
    static int value;
    static int state;
    static int count;
}
