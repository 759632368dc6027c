/*
 * Deletes files in the URI cache directory whose names match no needed URI's cache file name. The
 * names to keep are built from the URI set first, and only then is the directory listed and
 * pruned.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class StaleFileCleanupTask extends Task {

    final Set<URI> neededUris;
    final UriCache cache;

    StaleFileCleanupTask(UriCache roUriCache, Set<URI> uris) {
        cache = roUriCache;
        neededUris = uris;
    }

    @Override
    public void run() {
        final boolean b = ImageLoader.reentryFlag;
        final Set<String> set = new HashSet<String>();
        for (final URI uri : neededUris) {
            set.add(cache.fileNameFor(uri));
            if (b) {
                break;
            }
        }

        // Disk writes are permitted for the pruning, and the old thread policy is restored in
        // finally even if listing or deleting throws.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            for (final File file : UriCache.cacheDir(cache.cacheRoot).listFiles()) {
                // Example: needed URIs that map to files a and b keep those two, while a stray
                // file c is deleted; the result of delete is ignored.
                if (!set.contains(file.getName())) {
                    file.delete();
                }
                if (b) {
                    break;
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
