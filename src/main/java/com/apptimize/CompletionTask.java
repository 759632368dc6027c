/*
 * Takes the callback list for its fetch number out of the loader's map and runs each callback in
 * order.
 */
package com.apptimize;

import java.util.List;

/**
 * Runs, on the main thread, the callbacks waiting for the images of one fetch.
 */
class CompletionTask extends Task {
    final ImageLoader owner;
    final int generation;

    CompletionTask(ImageLoader owner, int generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public void run() {
        // Removing the list, rather than just reading it, ensures that each list runs at most
        // once.
        final List<Task> waiting = owner.callbacks.remove(generation);
        // A number with no list, for example one already completed, does nothing.
        if (waiting != null) {
            for (Task callback : waiting) {
                callback.run();
            }
        }
    }
}
