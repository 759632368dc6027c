package com.apptimize;

/**
 * A thread that runs a task under the given name.
 */
class NamedThread extends Thread {
    NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
