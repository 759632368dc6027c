package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the listeners waiting for the live connection's session to start.
 */
final class StartNotifier {
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    static void notifyStarted() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
