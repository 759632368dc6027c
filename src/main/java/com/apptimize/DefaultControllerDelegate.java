/*
 * Turns the controller's events into stored entries or uploads. Each event comes in through
 * dispatch, which either queues a worker task on the shared EntryHandler, adds it to the pending
 * buffer, or posts it to the upload executor. flushAll reads the pending events back and uploads
 * them; on success, it has the worker's writer record them. The EntryHandler's ready flag and
 * pendingLatch carry the state shared between the worker and upload threads, and this keeps only
 * one flush in flight at a time.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delegate {@link ApptimizeController} makes: acts on each event's {@link DeliveryMode} on the SDK's worker,
 * and uploads what is stored over the connections of the controller's {@link UploadConnectionFactory} on the
 * controller's {@link TaskExecutor}, the worker waiting up to a second for each upload.
 * Nothing is uploaded before {@link #start()} or after {@link #pause()}; after {@link #stop()} it is
 * disabled and the controller drops its events.
 */
class DefaultControllerDelegate implements ControllerDelegate {
    private static final String TAG = DefaultControllerDelegate.class.getSimpleName();

    final ApptimizeController controller;
    final Environment environment;
    final PendingBuffer entryStore;
    final EntryHandler handler;
    /**
     * Set by stop and never cleared here; volatile because isDisabled may be read on a different
     * thread from the one that called stop.
     */
    private volatile boolean stopped;

    DefaultControllerDelegate(ApptimizeController controller) {
        this.controller = controller;
        this.environment = controller.environment;
        this.entryStore = controller.pendingBuffer;
        // The handler is built last, from this fully assigned delegate, because it reads
        // controller and entryStore through it.
        this.handler = new EntryHandler(this);
    }

    @Override
    public void dispatch(final AbstractBuilder<?, ?> builder, final DeliveryMode mode) {
        // The mode's ordinal goes through the shared switch table, so the case numbers are that
        // table's values: case 1 stores on the worker and then flushes, case 2 stores on the
        // worker only, case 3 adds to the pending buffer on the calling thread, and anything else
        // uploads at once.
        switch (EnumSwitchMaps.deliveryModeOrdinals[mode.ordinal()]) {
            case 1:
                TaskRunner.execute(TAG, new AddEntryTask(handler, builder, this::flushAll));
                break;
            case 2:
                TaskRunner.execute(TAG, new AddEntryTask(handler, builder, null));
                break;
            case 3:
                entryStore.add(TAG, builder, null);
                break;
            default:
                // Runs on the upload executor, not the worker. If the JSON conversion fails, the
                // event is logged and dropped. If the handler is not ready or the upload fails,
                // the event falls back to the pending buffer.
                controller.uploadExecutor.execute(() -> {
                    final List<JSONObject> events = new ArrayList<>();
                    try {
                        events.add(builder.toEvent().toFullJson());
                    } catch (JSONException e) {
                        ApptimizeLogger.error(TAG, e.toString(), e);
                        return;
                    }
                    // ready is read off the worker here, which is why it is volatile;
                    // short-circuiting means no connection is opened while uploads are held.
                    if (!handler.ready || !upload(events, controller.storage)) {
                        entryStore.add(TAG, builder, null);
                    }
                });
                break;
        }
    }

    /** Records an event that carries the given id, for the next upload. */
    @Override
    public void submit(final String id) {
        // The times are taken from the environment when submit is called, not later when the
        // worker runs the task.
        dispatch(IdentifierPayload.create().setName(id).setLocalTime(environment.getLocalTime())
            .setUtcTime(environment.getUtcTime()).setStartTime(controller.startTime), DeliveryMode.BATCHED);
    }

    /** Uploads the stored events and removes those the server took; one upload at a time. */
    @Override
    public void flushAll() {
        TaskRunner.execute(TAG, () -> {
            // Skips when uploads are held or another flush still has its latch set; the check and
            // the set below run in the same worker task.
            if (!handler.ready || handler.pendingLatch.get() != null) {
                return;
            }
            final List<JSONObject> events = controller.loadPendingEvents();
            if (events.isEmpty()) {
                return;
            }
            // The latch is published before the upload starts, so a second flush, or stop, sees
            // it.
            final CountDownLatch latch = new CountDownLatch(1);
            handler.pendingLatch.set(latch);
            controller.uploadExecutor.execute(() -> {
                try {
                    if (upload(events, controller.storage)) {
                        // On success, recording the events is posted as a later worker task;
                        // ensureInitialized covers a writer that was never opened because no entry
                        // was added yet.
                        TaskRunner.execute(TAG, () -> {
                            handler.ensureInitialized();
                            handler.writer.onJsonEvents(events);
                        });
                    }
                } finally {
                    // In finally, so the latch is counted down even when the upload returns false
                    // or throws an unchecked exception.
                    new LatchCountDownTask(handler, latch).run();
                }
            });
            // Runs on the worker right after the upload is posted, so this worker task waits here
            // on the latch instead of returning.
            new LatchTimeoutTask(handler, latch).run();
        });
    }

    @Override
    public void start() {
        TaskRunner.execute(TAG, new MarkReadyTask(handler));
    }

    @Override
    public void stop() {
        // Set before the latch is released, so anything woken by the release already sees the
        // delegate disabled.
        stopped = true;
        final CountDownLatch latch = handler.pendingLatch.get();
        if (latch != null) {
            // Runs on the caller's thread, not the worker, and only when a flush is in flight.
            new LatchCountDownTask(handler, latch).run();
        }
    }

    /** Uploads what is stored, then holds further uploads until {@link #start()}. */
    @Override
    public void pause() {
        flushAll();
        // The flush task is queued before the task that clears ready, so the flush still sees
        // uploads allowed.
        TaskRunner.execute(TAG, () -> handler.ready = false);
    }

    @Override
    public void enqueueIds(final Set<PrefixKind> prefixKinds) {
        TaskRunner.execute(TAG, new WhitelistUpdateTask(handler, prefixKinds));
    }

    /** Writes the events as a JSON array to the connection; true when the server answers 2xx. */
    @Override
    public boolean upload(final List<JSONObject> events, final HttpURLConnection connection) {
        EventBase.stripKeyFromAll(events);
        try {
            connection.setDoOutput(true);
            // The output stream is closed by try-with-resources before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONArray(events).toString().getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            // Only 2xx counts: 200 or 204 return true, while 304 or 500 return false.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            ApptimizeLogger.error(TAG, e.toString(), e);
            return false;
        } finally {
            // disconnect runs on every path, including a write error or a non-2xx answer.
            connection.disconnect();
        }
    }

    /** Uploads over a new connection of the storage; false when none can be opened. */
    private boolean upload(final List<JSONObject> events, final UploadConnectionFactory storage) {
        try {
            // A failure to open the connection returns false just like a failed upload, so callers
            // fall back the same way.
            return upload(events, storage.openConnection());
        } catch (IOException e) {
            ApptimizeLogger.error(TAG, e.toString(), e);
            return false;
        }
    }

    @Override
    public boolean isDisabled() {
        return stopped;
    }
}
