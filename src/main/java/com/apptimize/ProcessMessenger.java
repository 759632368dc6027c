/*
 * Tracks the app's registered processes and exchanges registry messages with them over Messengers
 * whose handler runs on the LooperProvider looper. A registering process gets code 4, then code 5
 * if stopping was signalled, and otherwise the stored pending values as code 2. send broadcasts
 * values as code 2 and keeps them for later registrants; sendTimed broadcasts code 1. dispatch
 * notes which client ids used a registry and reports timestamp mismatches.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relays registry value updates between the app's processes through
 * {@link Messenger}s and keeps track of the registered processes.
 */
class ProcessMessenger extends MessageChannel {

    private static final String[] messages;
    static final String TAG;

    static {
        // Decodes the obfuscated strings.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 100;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
        TAG = ProcessMessenger.class.getSimpleName();
    }

    private final EventRouter bus;
    private final Context context;

    private final RegistryStore registry;
    /**
     * Ids taken from register messages; removeDeadProcesses checks them against running pids and
     * drops the missing ones together with their Messenger in clients.
     */
    private Set<Integer> registeredIds = new HashSet<>();

    private Map<Integer, Messenger> clients = new HashMap<>();

    /**
     * Latest data Bundle per sender and receiver pair; handleRegister replays these so a late
     * process catches up, and a newer value for a pair replaces the older one.
     */
    private Map<String, Bundle> pendingValues = new HashMap<>();

    private final int pid;
    private Messenger messenger = null;

    private LooperProvider cachedAdapter;
    /**
     * Set once by notifyStopped and never reset.
     */
    private boolean stopped = false;

    /**
     * For each registry name, the client ids seen by dispatch since sendTimed last cleared that
     * name.
     */
    private Map<String, Set<Integer>> clientIdsByKey = new HashMap<>();

    private int sessionId = 0;

    public ProcessMessenger(final RegistryStore registry, final Context context,
        final EventRouter bus) {
        this.registry = registry;
        this.context = context;
        this.bus = bus;
        this.pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        if (this.messenger == null) {
            this.cachedAdapter = LooperProvider.getInstance();
            this.messenger = new Messenger(new IncomingHandler(this, cachedAdapter.getLooper()));
        }
        return this.messenger;
    }

    /**
     * Creates an empty set on first lookup so callers need no null checks; even a read leaves an
     * entry in the map.
     */
    private Set<Integer> getClientIdsForKey(final String registryName) {
        if (!clientIdsByKey.containsKey(registryName)) {
            clientIdsByKey.put(registryName, new HashSet<Integer>());
        }
        return clientIdsByKey.get(registryName);
    }

    /**
     * Retries only on TransactionTooLargeException or a subclass: each such failure waits 30 ms
     * and tries again, for at most three sends in all, after which the message is dropped. Any
     * other RemoteException is logged once and not retried.
     */
    private void sendSafely(final Messenger client, final Message message) {
        boolean tooLarge;
        boolean debug = RegistryStore.debug;
        tooLarge = true;

        // Retries up to three times while the transaction is too large.
        for (int attempts = 0; tooLarge && attempts < 3; ++attempts) {
            tooLarge = false;

            try {
                client.send(message);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(
                    e.getClass())) {
                    tooLarge = true;

                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException ex) {
                        if (debug) {
                            ApptimizeLogger.errorTagged(TAG, messages[0], e);
                        }
                    }
                } else {
                    ApptimizeLogger.errorTagged(TAG, messages[0], e);
                }
            }

            if (debug) {
                break;
            }
        }

    }

    /**
     * Stores the sender's reply Messenger under the id from its data, replacing any earlier one
     * for that id, and acknowledges with code 4. If stopped, code 5 follows and, unless debug is
     * set, no values are replayed; otherwise each pending Bundle goes out in its own new code 2
     * message.
     */
    public void handleRegister(Message msg) {
        boolean debug = RegistryStore.debug;
        int clientId = msg.getData().getInt(messages[13]);
        this.registeredIds.add(clientId);
        this.clients.put(clientId, msg.replyTo);
        Message registeredMessage = Message.obtain();
        registeredMessage.what = 4;
        sendSafely(msg.replyTo, registeredMessage);
        if (this.stopped) {
            Message stoppedMessage = Message.obtain();
            stoppedMessage.what = 5;
            sendSafely(msg.replyTo, stoppedMessage);
            if (!debug) {
                return;
            }
        }

        for (Map.Entry<String, Bundle> pending : this.pendingValues.entrySet()) {
            Message valueMessage = Message.obtain();
            valueMessage.what = 2;
            valueMessage.setData(pending.getValue());
            sendSafely(msg.replyTo, valueMessage);
            if (debug) {
                break;
            }
        }

    }

    /**
     * Records the client id for the registry. A client other than this process that is the only
     * recorded id and whose timestamp differs from the local one causes this pid to be added, a
     * warning and a TIMESTAMP_MISMATCH report. E.g. client 57 with 50 against local 40 reports
     * once; the set now has two ids, so no further report is made until sendTimed clears it. The
     * counter is incremented in every case.
     */
    @Override
    public void dispatch(Message message) {
        Bundle data = message.getData();
        String registryName = data.getString(messages[6]);
        String valueName = data.getString(messages[5]);
        long timestamp = data.getLong(messages[7]);
        Object[] args = (Object[]) data.getSerializable(messages[9]);
        Registry localRegistry = this.registry.getRegistry(registryName);
        int clientId = data.getInt(messages[8]);
        getClientIdsForKey(registryName).add(clientId);
        if (clientId != this.pid) {
            long ourTimestamp = localRegistry.getTimestamp(valueName, args);
            if (getClientIdsForKey(registryName).size() == 1 && timestamp != ourTimestamp) {
                getClientIdsForKey(registryName).add(this.pid);
                ApptimizeLogger.warning(TAG, String
                    .format(messages[10], valueName,
                        registryName, Arrays.toString(args),
                        timestamp, ourTimestamp));
                this.bus.post(EventType.TIMESTAMP_MISMATCH,
                    new MismatchReport(this,
                        registryName, valueName, args, timestamp,
                        ourTimestamp));
            }
        }

        localRegistry.getCounter().increment();
    }

    /**
     * Prunes dead clients, then sends a code 2 copy to each registered client, this process
     * included. It then keeps the original's data under the sender and receiver names so it can be
     * replayed to later registrants.
     */
    @Override
    public void send(Message message) {
        boolean debug = RegistryStore.debug;
        Message broadcast = Message.obtain(message);
        broadcast.what = 2;
        this.removeDeadProcesses();
        Iterator iterator = this.clients.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry client = (Map.Entry) iterator.next();
            this.sendSafely((Messenger) client.getValue(), broadcast);
            if (debug) {
                break;
            }
        }

        Bundle data = message.getData();
        String receiverName = data.getString(messages[4]);
        String senderName = data.getString(messages[3]);
        String key = senderName + "" + receiverName;
        this.pendingValues.put(key, data);
    }

    /**
     * Grants the session in arg1 when none is held (0) or when that session already holds it, and
     * replies code 3 with arg1 1; otherwise it replies with arg1 0. E.g. with holder 7, request 7
     * gets 1 and request 9 gets 0.
     */
    final void handleSync(Message msg) {
        Message response = Message.obtain();
        response.what = 3;
        response.arg1 = 0;
        if (this.sessionId == msg.arg1 || this.sessionId == 0) {
            this.sessionId = msg.arg1;
            response.arg1 = 1;
        }

        this.sendSafely(msg.replyTo, response);
    }

    final void handleUnregister(Message msg) {
        if (this.sessionId == msg.arg1) {
            this.sessionId = 0;
        }

    }

    /**
     * Only the first call acts and sends code 5 to the registered clients; handleRegister tells
     * processes that register later.
     */
    final void notifyStopped() {
        boolean debug = RegistryStore.debug;
        if (!this.stopped) {
            this.stopped = true;
            Message stoppedMessage = Message.obtain();
            stoppedMessage.what = 5;
            Iterator iterator = this.clients.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry p = (Map.Entry) iterator.next();
                this.sendSafely((Messenger) p.getValue(), stoppedMessage);
                if (debug) {
                    break;
                }
            }

        }
    }

    /**
     * Collects the pids of running app processes and removes each registered id that is not among
     * them from registeredIds and from clients. If no list is returned, it logs a warning and
     * removes no client.
     */
    private void removeDeadProcesses() {
        boolean debug = RegistryStore.debug;
        List<ActivityManager.RunningAppProcessInfo> processes =
            ((ActivityManager) this.context.getSystemService(messages[1]))
                .getRunningAppProcesses();
        if (processes == null) {
            ApptimizeLogger.warning(TAG, messages[2]);
        } else {
            HashSet<Integer> runningPIDs = new HashSet<>();

            for (ActivityManager.RunningAppProcessInfo info : processes) {
                runningPIDs.add(info.pid);
                if (debug) {
                    break;
                }
            }

            Iterator<Integer> it = this.registeredIds.iterator();

            while (it.hasNext()) {
                Integer pid = it.next();
                if (!runningPIDs.contains(pid)) {
                    it.remove();
                    this.clients.remove(pid);
                }

                if (debug) {
                    break;
                }
            }

        }
    }

    /**
     * True only when the set holds exactly this id: e.g. {42} for 42 gives true, while {42, 57} or
     * an empty set gives false.
     */
    private boolean isOnlyClient(int clientId, String registryName) {
        return getClientIdsForKey(registryName).size() == 1 &&
            getClientIdsForKey(registryName).contains(clientId);
    }

    /**
     * Prunes dead clients and sends code 1 with the registry name and time. Outside debug mode it
     * skips this process and any client that alone dispatched for this registry, e.g. 57 when the
     * set is {57}. It then clears the set so that dispatch's mismatch check starts again.
     */
    @Override
    public void sendTimed(String registryName, final long elapsedRealtime) {
        boolean debug = RegistryStore.debug;
        this.removeDeadProcesses();
        Bundle args = new Bundle();
        args.putString(messages[11], registryName);
        args.putLong(messages[12], elapsedRealtime);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(args);

        Iterator iterator = this.clients.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry p = (Map.Entry) iterator.next();
            // Skips this process and a process that alone holds the registry.
            if (((Integer) p.getKey()).equals(this.pid) && !debug
                || this.isOnlyClient(((Integer) p.getKey()).intValue(), registryName) && !debug) {
                continue;
            }
            this.sendSafely((Messenger) p.getValue(), message);
            if (debug) {
                break;
            }
        }

        this.getClientIdsForKey(registryName).clear();
    }
}
