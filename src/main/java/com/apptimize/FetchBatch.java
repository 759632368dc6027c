/*
 * Results keeps the per-container tag sets in a concurrent map, so fetches finishing on different
 * threads can record at the same time, and Completion posts callbacks to the main looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A batch of feature-tag fetches: the tags each fetch finds are kept, and the completion callback
 * runs on the main thread once every fetch is in.
 */
final class FetchBatch {
    final Results parent = new Results();

    /** The tags found so far, by container tag, and where the completion runs. */
    static final class Results {
        final Map<String, Set<String>> tags = new ConcurrentHashMap<String, Set<String>>();
        final Completion callbacks = new Completion();

        void onTagsFetched(String containerTag, Set<String> found) {
            // Stores an unmodifiable view, not a copy, so later changes to found show through; a
            // second fetch for the same container replaces the first.
            tags.put(containerTag, Collections.unmodifiableSet(found));
        }
    }

    /** Runs completion callbacks on the main thread. */
    static final class Completion {
        /**
         * Bound to the main looper when the Completion is made, so callbacks run on the main
         * thread whichever thread calls complete.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        void complete(Task callback) {
            handler.post(callback);
        }
    }
}
