/*
 * Loads the last saved metadata from the app's files when built; refresh and shutdown then queue
 * RefreshTask and ShutdownTask on one daemon worker, so they run one at a time in call order. A
 * fetch calls the listener's onStart, onRequest, onResponse and onFinish in that order. Only a 200
 * answer whose body is a JSON object replaces lastGood. lastGood and the flag set are shared
 * between the worker and callers, so after construction every read and write of them holds this
 * object's lock, while listener calls and event posts happen outside it.
 */
package com.apptimize;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the SDK's metadata over HTTP(S) on its own worker ({@link RefreshTask}), hands each good copy to
 * its {@link ResponseListener}, keeps the last good copy (saved in the app's files, {@link ShutdownTask})
 * and falls back to it when a fetch fails, and keeps the {@link MetadataFlag}s, posted as
 * {@link EventType#METADATA_STATE} on each change.
 */
final class MetadataManager {
    static final String TAG = MetadataManager.class.getSimpleName();
    /**
     * Used for both connect and read, so a stalled server ends the fetch with a timeout, an
     * IOException, after 15 seconds without progress.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * One thread runs the queued tasks in order; because it is a daemon, it does not keep the
     * process alive.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Environment environment;
    private final String url;
    private final ResponseListener<JSONObject> listener;
    private final File stateFile;
    /**
     * Starts with STALE only, so getFlags reports just STALE until the first flag change.
     */
    private final EnumSet<MetadataFlag> flags = EnumSet.of(MetadataFlag.STALE);
    /**
     * Null until a saved copy is read or a fetch succeeds; guarded by this object's lock.
     */
    private JSONObject lastGood;

    MetadataManager(Context context, Environment environment, String url, ResponseListener<JSONObject> listener) {
        this.environment = environment;
        this.url = url;
        this.listener = listener;
        // The file is named after the class's simple name, e.g. MetadataManager.json, in the app's
        // private files directory.
        this.stateFile = new File(context.getFilesDir(), TAG + ".json");
        try {
            // With no file, lastGood stays null; an unreadable or malformed file is logged and
            // also leaves it null, so construction never fails on it.
            if (stateFile.exists()) {
                lastGood = new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            ApptimizeLogger.warning(TAG, stateFile.getPath(), e);
        }
    }

    void refresh() {
        worker.execute(new RefreshTask(this, environment));
    }

    void shutdown() {
        worker.execute(new ShutdownTask(this));
    }

    /**
     * Returns the shared object itself rather than a copy, so callers must not change it.
     */
    synchronized JSONObject getMetadata() {
        return lastGood;
    }

    synchronized EnumSet<MetadataFlag> getFlags() {
        // A copy, so the caller can iterate it while the worker changes the flags.
        return EnumSet.copyOf(flags);
    }

    /** Fetches the metadata; true when the server answered 200 with a JSON object. */
    boolean fetchMetadata() {
        if (listener != null) {
            listener.onStart();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (listener != null) {
                listener.onRequest(connection);
            }
            // Asking for the code sends the request and reads the answer, so header field 0, the
            // status line, is filled in before it is parsed.
            connection.getResponseCode();
            StatusLine status = StatusLine.parse(connection.getHeaderField(0));
            // Any status other than 200, including redirects and 204, counts as a failure:
            // lastGood stays as it was and onResponse is skipped, while finally still calls
            // onFinish.
            if (status.statusCode != HttpURLConnection.HTTP_OK) {
                ApptimizeLogger.warning(TAG, url + " " + status);
                return false;
            }
            JSONObject metadata;
            // Reads the whole body into memory in 8 KB chunks until read returns -1; the stream is
            // closed even when parsing fails.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 and must be a JSON object; an array or plain text
                // throws a JSONException, which is caught below.
                metadata = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            // lastGood is replaced before the listener is told, so getMetadata already returns the
            // new copy during onResponse.
            synchronized (this) {
                lastGood = metadata;
            }
            if (listener != null) {
                listener.onResponse(metadata, connection);
            }
            return true;
        } catch (IOException | JSONException | RuntimeException e) {
            ApptimizeLogger.warning(TAG, url, e);
            return false;
        } finally {
            // Runs on success and on failure alike, so every onStart that returned is matched by
            // exactly one onFinish.
            if (connection != null) {
                connection.disconnect();
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /** Hands the last good metadata to the listener again, when there is one. */
    void useCachedMetadata() {
        JSONObject cached = getMetadata();
        // The connection passed here is null, so a listener must accept null in onResponse; when
        // there is no saved copy, nothing is called.
        if (cached != null && listener != null) {
            listener.onResponse(cached, null);
        }
    }

    /** Writes the last good metadata to the app's files. */
    void saveState() {
        JSONObject metadata = getMetadata();
        // With no copy nothing is written, so an older file stays as it was.
        if (metadata == null) {
            return;
        }
        // Overwrites the file with the JSON text in UTF-8; a write failure is only logged.
        try (FileOutputStream out = new FileOutputStream(stateFile)) {
            out.write(metadata.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ApptimizeLogger.warning(TAG, stateFile.getPath(), e);
        }
    }

    /** Sets each flag to the value that follows it, e.g. {@code setFlags(REFRESHING, true, STALE, false)}. */
    void setFlags(Object... flagsAndValues) {
        // The pairs are applied under the lock and the resulting copy is posted outside it, so
        // event handlers never run while the lock is held.
        post(apply(false, flagsAndValues));
    }

    /** Like {@link #setFlags}, then up to date is neither refreshing nor stale; the listeners are told once. */
    void updateFlags(Object... flagsAndValues) {
        // Example: from {STALE}, updateFlags(REFRESHING, false, STALE, false) leaves {UP_TO_DATE};
        // from {UP_TO_DATE}, updateFlags(REFRESHING, true) gives {REFRESHING}.
        post(apply(true, flagsAndValues));
    }

    private synchronized EnumSet<MetadataFlag> apply(boolean update, Object... flagsAndValues) {
        // Arguments must alternate flag then Boolean; an odd count throws
        // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException, after any
        // earlier pairs were already applied.
        for (int i = 0; i < flagsAndValues.length; i += 2) {
            if ((Boolean) flagsAndValues[i + 1]) {
                flags.add((MetadataFlag) flagsAndValues[i]);
            } else {
                flags.remove(flagsAndValues[i]);
            }
        }
        // Only updateFlags recomputes UP_TO_DATE; setFlags leaves it exactly as its pairs set it.
        if (update && !flags.contains(MetadataFlag.REFRESHING) && !flags.contains(MetadataFlag.STALE)) {
            flags.add(MetadataFlag.UP_TO_DATE);
        } else if (update) {
            flags.remove(MetadataFlag.UP_TO_DATE);
        }
        return EnumSet.copyOf(flags);
    }

    private void post(EnumSet<MetadataFlag> now) {
        // Posted on every call, even when no flag actually changed.
        environment.getEventRouter().post(EventType.METADATA_STATE, now);
    }
}
