/*
 * Reports events and errors to ApptimizeService through a bound service's Messenger. Each log call
 * packs label, type, timestamp, pid and serialized metadata into a Message. If the handler is
 * local, the message is handled in-process and, outside debug mode, not sent; otherwise a task on
 * a single-thread executor sends it. Sending goes through connectAndWait, which binds once and
 * then blocks on a latch that sendHandshake opens after a successful handshake. Incoming messages
 * are reconciled against the handler's registries by scheduleRefresh, which tracks rule versions
 * with timeouts, and by verifyRecordedValue, which checks recorded values.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

// Client side of ApptimizeService; sends events to it through a Messenger
class RemoteServiceClient extends EventReporter
{
    /**
     * Assigned at the end of the static block, after the strings table.
     */
    final static String TAG;

    public RemoteServiceClient(final EventHandler handler, final Context context, final EventRouter router)
    {
        final boolean debug = EventHandler.debugMode;
        this.handler = handler;
        this.context = context;
        this.eventRouter = router;
        // This process's id, sent in every event, error and handshake bundle.
        this.pid = android.os.Process.myPid();
        this.processInfo = LooperProvider.getInstance();
        // Messages from the service arrive on this Messenger and are handled by ReplyHandler on
        // the looper that LooperProvider supplies.
        this.replyMessenger = new Messenger(new ReplyHandler(this, this.processInfo.getLooper()));
        if (debug) {
            Task.value++;
        }
    }

    /**
     * Clears the Messenger and installs a fresh latch, so the next connectAndWait binds again and
     * blocks until a new handshake. bound is cleared under the same monitor that connect uses.
     */
    public void resetConnection()
    {
        this.remote = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.bound = false;
        }
    }

    final private EventHandler handler;
    final private int pid;
    final Context context;
    final EventRouter eventRouter;

    ReporterListener listener = null;

    /**
     * Cleared by resetConnection. Sends dereference it only after the latch has opened.
     */
    Messenger remote = null;
    private Messenger replyMessenger;
    /**
     * Guarded by this. It stays true from the first connect until resetConnection, so bindService
     * runs once per connection.
     */
    private boolean bound = false;
    /**
     * Set by the first shutdown call, so later calls queue nothing.
     */
    boolean stopped = false;

    /**
     * Opened by the first successful handshake send; resetConnection swaps in a closed one.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);

    /**
     * Sends queued by logEvent, logError, flush, disconnect and shutdown run here one at a time,
     * in the order they were submitted.
     */
    private TaskExecutor executor = new TaskExecutor(Executors.newSingleThreadExecutor());
    /**
     * Holds, per rule key, the timeout that scheduleRefresh scheduled. Each key has at most one
     * entry, because the old timeout is cancelled before a new one is put.
     */
    private Map<String, Future> pendingTimeouts = new HashMap<String, Future>();
    private LooperProvider processInfo;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection connection = new ClientServiceConnection(this);

    @Override
    public int getProcessId()
    {
        return pid;
    }

    /**
     * Binds to ApptimizeService.
     */
    @Override
    public void connect()
    {
        // The check and the set happen under one monitor, so concurrent callers trigger only one
        // bind.
        synchronized (this) {
            if (bound)
                return;
            bound = true;
        }

        final Intent bindToService = new Intent(context, ApptimizeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(bindToService, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the handshake to the service and releases anyone waiting for the connection.
     */
    final void sendHandshake()
    {
        final boolean debug = EventHandler.debugMode;
        // The loop makes at most three passes and stops at the first pass that does not ask for a
        // retry.
        boolean localRetry = true;
        final Bundle data = new Bundle();
        data.putInt(RemoteServiceClient.strings[1], this.pid);
        final Message msg = Message.obtain();
        // what 2 marks the handshake. replyTo lets the service answer on replyMessenger.
        msg.what = 2;
        msg.replyTo = this.replyMessenger;
        msg.setData(data);
        for (int i = 0; i < 3; ++i) {
            if (!localRetry) {
                break;
            }
            localRetry = false;
            try {
                this.remote.send(msg);
                // Only a successful send opens the latch and releases threads waiting in
                // connectAndWait.
                this.connectedLatch.countDown();
            }
            catch (RemoteException ex) {
                // A TransactionTooLargeException is retried after a 30 ms pause. Any other remote
                // error is logged, and the loop ends.
                if (TransactionTooLargeException.class.isAssignableFrom(ex.getClass())) {
                    localRetry = true;
                    try {
                        Thread.sleep(30L);
                    }
                    catch (InterruptedException interrupted) {
                        if (debug) {
                            ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, RemoteServiceClient.strings[0], ex);
                        }
                    }
                }
                else {
                    ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, RemoteServiceClient.strings[0], ex);
                }
            }
            // In debug mode only one attempt is made.
            if (debug) {
                break;
            }
        }
    }

    final void onServiceDisconnected()
    {
    }

    final void processMessage(final Message msg) {
        final boolean debug = EventHandler.debugMode;
        boolean localRetry = true;
        // The retry rules match sendHandshake, with at most three attempts.
        for (int i = 0; i < 3; ++i) {
            if (!localRetry) {
                break;
            }
            localRetry = false;
            try {
                // Before each send, this blocks until the service is bound and the handshake has
                // gone through.
                this.connectAndWait();
                this.remote.send(msg);
            }
            catch (DeadObjectException ex) {
                // With a dead service, the connection is reset, so the next pass rebinds and waits
                // for a fresh handshake before resending.
                this.resetConnection();
                localRetry = true;
            }
            catch (RemoteException ex) {
                if (TransactionTooLargeException.class.isAssignableFrom(ex.getClass())) {
                    localRetry = true;
                    try {
                        Thread.sleep(30L);
                    }
                    catch (InterruptedException interrupted) {
                        if (debug) {
                            ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, RemoteServiceClient.strings[7], ex);
                        }
                    }
                }
                else {
                    ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, RemoteServiceClient.strings[7], ex);
                }
            }
            catch (InterruptedException ex) {
                // An interrupt while waiting is logged and not retried, so the message is dropped.
                ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, RemoteServiceClient.strings[8], ex);
            }
            if (debug) {
                break;
            }
        }
    }

    /**
     * Binds if needed and waits until the handshake has gone through.
     */
    private void connectAndWait() throws InterruptedException {
        this.connect();
        this.connectedLatch.await();
    }

    @Override
    public void logEvent(final String label, final String type, final long timestamp, final Object[] metaData) {
        // The metadata is checked before anything is built, because it travels in the bundle as
        // one Serializable array.
        CryptoUtils.checkSerializable(metaData);
        final Bundle data = new Bundle();
        data.putString(RemoteServiceClient.strings[6], label);
        data.putString(RemoteServiceClient.strings[2], type);
        data.putLong(RemoteServiceClient.strings[5], timestamp);
        data.putInt(RemoteServiceClient.strings[4], this.pid);
        data.putSerializable(RemoteServiceClient.strings[3], metaData);
        Message message = Message.obtain();
        // what 1 marks an event. Errors use 3, flush 4, disconnect 5, shutdown 6 and the handshake
        // 2.
        message.what = 1;
        message.setData(data);
        // A local handler handles the message directly. Only in debug mode is it also queued for
        // the service.
        if (this.handler.isLocal()) {
            this.handler.handleEvent(message);
            if (!EventHandler.debugMode) {
                return;
            }
        }
        this.executor.execute(new ScheduledMessageTask(this, message));
    }

    @Override
    public void logError(final String label, final String type, final long timestamp, final Object[] metaData) {
        CryptoUtils.checkSerializable(metaData);
        final Bundle data = new Bundle();
        data.putString(RemoteServiceClient.strings[12], label);
        data.putString(RemoteServiceClient.strings[13], type);
        data.putLong(RemoteServiceClient.strings[11], timestamp);
        data.putInt(RemoteServiceClient.strings[9], this.pid);
        data.putSerializable(RemoteServiceClient.strings[10], metaData);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(data);
        // The local path matches logEvent, but goes through handleError.
        if (this.handler.isLocal()) {
            this.handler.handleError(message);
            if (!EventHandler.debugMode) {
                return;
            }
        }
        this.executor.execute(new DelayedMessageTask(this, message));
    }

    @Override
    public void setListener(final ReporterListener listener) {
        this.listener = listener;
    }

    @Override
    public void flush() {
        Message message = Message.obtain();
        message.what = 4;
        // arg1 carries the pid instead of a bundle. replyTo is set so the service can answer on
        // replyMessenger.
        message.arg1 = android.os.Process.myPid();
        message.replyTo = this.replyMessenger;
        this.executor.execute(new DeferredMessageTask(this, message));
    }

    @Override
    public void disconnect() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = android.os.Process.myPid();
        // Carries the pid like flush, but without a replyTo.
        this.executor.execute(new PostedMessageTask(this, message));
    }

    @Override
    public void shutdown() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        Message message = Message.obtain();
        message.what = 6;
        this.executor.execute(new QueuedMessageTask(this, message));
    }

    void scheduleRefresh(final Message message) {
        final Bundle bundle = message.getData();
        final String ruleKey = bundle.getString(RemoteServiceClient.strings[20]);
        final long version = bundle.getLong(RemoteServiceClient.strings[21]);
        final EventCounter ruleEntry = this.handler.getRegistry(ruleKey).getCounter();
        // Reloading and comparing the counter, and the timeout bookkeeping, all happen under the
        // counter's lock.
        synchronized (ruleEntry) {
            ruleEntry.reload();
            final long latest = ruleEntry.getCount();
            // If the reloaded count differs from the version in the message, any earlier timeout
            // for this key is cancelled and a RefreshTimeoutTask is scheduled 2000 ms out. For
            // example, version 4 against count 6 schedules one carrying both numbers. If they
            // match, the pending timeout for the key is cancelled and removed.
            if (version != latest) {
                final Future future = this.pendingTimeouts.get(ruleKey);
                if (future != null) {
                    // cancel(false) does not interrupt a timeout task that is already running.
                    future.cancel(false);
                }
                this.pendingTimeouts.put(ruleKey, TaskRunner.scheduled.schedule(new RefreshTimeoutTask(this, ruleKey, version, latest), 2000L, TimeUnit.MILLISECONDS));
                if (!EventHandler.debugMode) {
                    return;
                }
            }
            final Future future = this.pendingTimeouts.get(ruleKey);
            if (future != null) {
                future.cancel(false);
                this.pendingTimeouts.remove(ruleKey);
            }
        }
    }

    final void verifyRecordedValue(final Message message) {
        final Bundle data = message.getData();
        final String id = data.getString(RemoteServiceClient.strings[15]);
        final String parameter = data.getString(RemoteServiceClient.strings[17]);
        final long recordedValue = data.getLong(RemoteServiceClient.strings[16]);
        final Object[] stack = (Object[]) data.getSerializable(RemoteServiceClient.strings[18]);
        // The parameter and stack are recorded in the local registry for id, and the resulting
        // value is compared with the value the message reports as recorded.
        final long actualValue = this.handler.getRegistry(id).record(parameter, stack);
        // A mismatch is logged and posted as VALUE_MISMATCH unless the parameter equals
        // strings[14]. For example, recorded 3 against actual 4 produces both the warning and the
        // post. parameter must not be null here, or equals throws.
        if (recordedValue != actualValue && !parameter.equals(RemoteServiceClient.strings[14]))
        {
            ApptimizeLogger.warning(RemoteServiceClient.TAG, String.format(RemoteServiceClient.strings[19], parameter, id, Arrays.toString(stack), recordedValue, actualValue));
            this.eventRouter.post(EventType.VALUE_MISMATCH, new MismatchReport(this, id, parameter, stack, recordedValue, actualValue));
        }
    }

    final private static String[] strings;
    static {
        // 22 entries: bundle keys and log messages, indexed by number throughout the class.
        final String[] array = new String[22];
        array[0] = decode("");
        array[1] = decode("");
        array[2] = decode("");
        array[3] = decode("");
        array[4] = decode("");
        array[5] = decode("");
        array[6] = decode("");
        array[7] = decode("");
        array[8] = decode("");
        array[9] = decode("");
        array[10] = decode("");
        array[11] = decode("");
        array[12] = decode("");
        array[13] = decode("");
        array[14] = decode("");
        array[15] = decode("");
        array[16] = decode("");
        array[17] = decode("");
        array[18] = decode("");
        array[19] = decode("");
        array[20] = decode("");
        array[21] = decode("");
        strings = array;
        TAG = RemoteServiceClient.class.getSimpleName();
    }

    // Each character is XORed with a repeating five-value key
    private static String decode(final String encoded) {
        // Same scheme as the controller's decode, with its own key. XOR applied twice restores the
        // input.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
