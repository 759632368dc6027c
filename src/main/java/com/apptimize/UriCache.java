/*
 * Maps each URI to a file named by the SHA-1 hex of the URI's string, inside a directory under an
 * app-private directory taken from the owner's context. Requests are queued with enqueue and
 * drained by processPending, each through a UriBatchTask. processUri reads the file, or downloads
 * the image and stores it, then marks the URI used, decodes the bytes and reports to the callback.
 * prune hands a copy of the used set to a cleanup task on the worker.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/**
 * The images of changes kept as files, one per URI: it loads a URI from its file or, the first
 * time, from the URI itself, and deletes the files that no change needs any more.
 */
final class UriCache {
    /** The cache's directory names: hidden strings, blank in this source. */
    private static final String ROOT = "".intern();
    private static final String DIR = "".intern();

    private final ImageLoader owner;
    /**
     * The URIs whose files prune keeps; both a store and a load add to this set.
     */
    private final Set<URI> used = new HashSet<URI>();
    /**
     * Each entry is a two-element array holding a URI and its batch number.
     */
    private final Queue<Object[]> pending = new ArrayDeque<Object[]>();
    File cacheRoot;
    LoaderCallback callback;
    LoaderConfig config = LoaderConfig.DEFAULT;

    UriCache(ImageLoader owner) {
        this.owner = owner;
    }

    static File cacheDir(File root) {
        final File dir = new File(root, DIR);
        // mkdirs is called on every lookup, so a deleted directory is created again before the
        // next file is opened.
        dir.mkdirs();
        return dir;
    }

    /**
     * Synchronized so that the context lookup runs only once, even when two threads ask for the
     * root at the same time.
     */
    private synchronized File root() {
        if (cacheRoot == null) {
            cacheRoot = owner.context.getDir(ROOT, Context.MODE_PRIVATE);
        }
        return cacheRoot;
    }

    String fileNameFor(URI uri) {
        try {
            final StringBuilder name = new StringBuilder();
            // The bytes of the URI string use the platform default charset.
            for (byte b : MessageDigest.getInstance(Digest.NAME).digest(uri.toString().getBytes())) {
                // Masking with 0xff makes each byte non-negative, so %02x always writes two hex
                // digits. Example: byte -1 becomes 255 and prints as ff; a 20-byte digest gives a
                // 40-character name.
                name.append(String.format(Digest.HEX, b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // If the digest algorithm is unavailable, the name falls back to the hex of
            // String.hashCode, which has at most eight digits.
            return Integer.toHexString(uri.toString().hashCode());
        }
    }

    private File fileFor(URI uri) {
        return new File(cacheDir(root()), fileNameFor(uri));
    }

    synchronized void markUsed(URI uri) {
        used.add(uri);
    }

    /** Deletes, on the worker, the files of the images no change uses. */
    synchronized void prune() {
        // Opens the root first, so cacheRoot is already set when the cleanup task runs.
        root();
        // The used set is copied under this lock, so the task works on a fixed snapshot while
        // loads keep adding to the set.
        TaskRunner.execute(ImageLoader.TAG, new StaleFileCleanupTask(this, new HashSet<URI>(used)));
    }

    void put(URI uri, byte[] bytes) {
        // The URI is marked used before the write, so it stays in the set even if the write fails;
        // a write error is only logged.
        markUsed(uri);
        try (OutputStream out = new FileOutputStream(fileFor(uri))) {
            out.write(bytes);
        } catch (IOException e) {
            ApptimizeLogger.warning(ImageLoader.TAG, String.valueOf(uri), e);
        }
    }

    /** The bytes kept for the URI, or null. */
    byte[] read(URI uri) {
        final File file = fileFor(uri);
        // A missing file, or a directory at that path, is treated as not cached.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            ApptimizeLogger.warning(ImageLoader.TAG, String.valueOf(uri), e);
            // Returning null after a read error makes processUri download the image again.
            return null;
        }
    }

    synchronized void enqueue(URI uri, int batch) {
        pending.add(new Object[]{uri, batch});
    }

    void processPending() {
        Object[] next;
        // poll takes the lock once per entry, so enqueue can keep adding while tasks run. The loop
        // runs the tasks one after another on the calling thread and stops only when the queue is
        // empty, including entries added in the meantime.
        while ((next = poll()) != null) {
            new UriBatchTask(this, (URI) next[0], (Integer) next[1]).run();
        }
    }

    private synchronized Object[] poll() {
        return pending.poll();
    }

    /** Loads the image of the URI, from its file or else from the URI, and hands it to the callback. */
    void processUri(URI uri, int batch) {
        try {
            byte[] bytes = read(uri);
            if (bytes == null) {
                // On a cache miss, the image is fetched with the config's timeouts and the bytes
                // are then written to the file.
                final URLConnection connection = uri.toURL().openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                try (InputStream in = connection.getInputStream()) {
                    bytes = readAll(in);
                } finally {
                    // The HTTP connection is disconnected whether the read succeeded or failed.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                put(uri, bytes);
            }
            // A URI read from its file is marked used as well, so prune keeps that file.
            markUsed(uri);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes that are not an image; turning this into an
            // IOException sends the case to the callback's failure path.
            if (bitmap == null) {
                throw new IOException(uri.toString());
            }
            callback.onLoaded(uri, bitmap, batch);
        } catch (IOException | IllegalArgumentException e) {
            callback.onFailed(uri, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        // Stops at the end of the stream (-1); with an 8192-byte buffer, a blocking read does not
        // return 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The digest that names the files: Java's algorithm name and hex format. */
    private static final class Digest {
        static final String NAME = "SHA-1";
        static final String HEX = "%02x";
    }
}
