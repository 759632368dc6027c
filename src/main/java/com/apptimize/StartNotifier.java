/*
 * Static hook with an empty body; calling it has no effect.
 */
package com.apptimize;

/**
 * Told when the live connection's session starts. Nothing in this source listens for that start, so
 * there is no one to tell.
 */
final class StartNotifier {
    static void notifyStarted() {
    }
}
