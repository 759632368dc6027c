/*
 * Keeps one websocket connection through a state machine guarded by this object's lock. connect()
 * moves DISCONNECTED to CONNECTING and starts the heartbeat, open() moves to OPENING and calls
 * socket.connect(), onOpened() reaches CONNECTED and tells the listener, and scheduleReconnect()
 * enters RECONNECT_PENDING with a ReconnectTask queued after three seconds. Outgoing JSON is
 * gzip-compressed before sending, and incoming text or gzip binary frames are parsed as JSON and
 * passed to the listener only while CONNECTED. Listener calls, and the socket work in send and the
 * message handlers, run outside the lock.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    /**
     * Log calls pick entries by fixed index from 0 to 19, so reordering this array changes which
     * text each log line uses.
     */
    private static final String[] MESSAGES = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    static final String TAG = WebSocketClient.class.getSimpleName();
    private final TimerFactory timerFactory;
    final WebSocketConnection socket;
    private final WebSocketListener listener;
    private final Environment environment;
    private final String url;
    final Subscription subscription;

    /**
     * Replaced on every scheduleReconnect after the previous timer is cancelled, so at most one
     * reconnect from this field is pending.
     */
    Timer reconnectTimer = null;
    /**
     * Only connect() moves the state out of DISCONNECTED; open, reconnect and scheduleReconnect
     * return early while it is DISCONNECTED.
     */
    ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Set after the first connection warning and cleared in onOpened; while OPENING it suppresses
     * repeat warnings in logConnectionWarning and onFailure.
     */
    private boolean warned = false;
    String version;


    /**
     * Handed to the heartbeat scheduler again on each startHeartbeat call.
     */
    private final Heartbeat heartbeat = new HeartbeatTask(this);

    // Message strings are stored XOR-encoded and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters; applying the same XOR twice gives back the input.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public WebSocketClient(String url, WebSocketFactory websocketFactory,
                           WebSocketListener listener, Environment environment) {
        int count = Task.count;
        this.url = url;
        this.listener = listener;
        this.environment = environment;
        this.timerFactory = environment.getTimerFactory();

        List headers = Collections.emptyList();
        // The callback receives this client so socket events can be routed back to it.
        SocketCallback callback = new SocketCallback(this, null);

        // The socket is only created here; it is connected later in open().
        this.socket = websocketFactory.create(URI.create(url), callback, headers);
        this.subscription = this.environment.getTimerFactory().schedule(new ConnectionObserver(this));
        if (Task.state != 0) {
            count++;
            Task.count = count;
        }
    }


    public synchronized boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Does not touch the socket itself; it only leaves DISCONNECTED and starts the heartbeat. A
     * call in any other state logs a warning and changes nothing.
     */
    public synchronized void connect() {
        if (state != ConnectionState.DISCONNECTED) {
            ApptimizeLogger.warningQuiet(TAG, MESSAGES[17]);
            return;
        }
        state = ConnectionState.CONNECTING;
        startHeartbeat();
    }

    /**
     * Does nothing while DISCONNECTED. An OPENING connection becomes CLOSING and goes straight to
     * scheduleReconnect, while a CONNECTED one becomes CLOSING and has its socket closed.
     */
    public synchronized void reconnect() {
        int count = Task.count;
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }
        if (state == ConnectionState.OPENING) {
            DebugLogger.stop();
            state = ConnectionState.CLOSING;
            scheduleReconnect(MESSAGES[15]);
            if (count == 0) {
                return;
            }
        }
        if (state == ConnectionState.CONNECTED) {
            DebugLogger.stop();
            state = ConnectionState.CLOSING;
            socket.close();
            if (count == 0) {
                return;
            }
        }
        ApptimizeLogger.debugQuiet(TAG, MESSAGES[16]);
    }

    /**
     * Works in any state. After it, a late onOpened closes the socket again and a late
     * scheduleReconnect only cancels the heartbeat.
     */
    public synchronized void reset() {
        DebugLogger.stop();
        socket.close();
        state = ConnectionState.DISCONNECTED;
    }


    public void send(JSONObject message) {
        // The lock covers only the state check; logging, compression and the socket send run
        // unlocked.
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                ApptimizeLogger.warningQuiet(TAG, MESSAGES[8] + message.toString());
                return;
            }
        }
        DebugLogger.writeEntry("", message);

        try {
            socket.send(CryptoUtils.gzipCompress(message.toString()));
        } catch (IOException e) {
            // On an IOException the message is logged and dropped, with no retry.
            ApptimizeLogger.errorQuiet(TAG, MESSAGES[7], e);
        }
    }

    final void startHeartbeat() {
        environment.getHeartbeatScheduler().setHeartbeat(heartbeat);
        environment.getHeartbeatScheduler().start();
    }

    final void cancelHeartbeat() {
        environment.getHeartbeatScheduler().stop();
    }

    /**
     * A state other than RECONNECT_PENDING is only logged; the open still proceeds unless the
     * client is DISCONNECTED.
     */
    final synchronized void open() {
        if (state != ConnectionState.RECONNECT_PENDING) {
            ApptimizeLogger.warningQuiet(TAG, MESSAGES[19] + state);
        }
        if (state == ConnectionState.DISCONNECTED) {
            ApptimizeLogger.debugQuiet(TAG, MESSAGES[18]);
            return;
        }
        state = ConnectionState.OPENING;

        socket.connect();
    }


    final void onOpened() {
        synchronized (this) {
            if (state == ConnectionState.DISCONNECTED) {
                socket.close();
                return;
            }
            // CLOSING means a close was already requested, so the open is ignored without reaching
            // CONNECTED.
            if (state == ConnectionState.CLOSING) {
                return;
            }
            if (state != ConnectionState.OPENING) {
                ApptimizeLogger.warningQuiet(TAG, MESSAGES[0] + state);
            }
            warned = false; // reenable connection warnings
            state = ConnectionState.CONNECTED;
            DebugLogger.enable();
        }
        // The listener is notified after the lock is released.
        ApptimizeLogger.debugTaggedQuiet(TAG, MESSAGES[1]);
        listener.onConnected();
    }

    void onMessage(String payload) {
        // Payloads that arrive while not CONNECTED are dropped with a debug log.
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                ApptimizeLogger.debugQuiet(TAG, MESSAGES[2] + payload);
                return;
            }
        }
        try {
            JSONObject data = new JSONObject(payload);
            DebugLogger.writeEntry("", data);

            listener.onMessage(data);
        } catch (JSONException e) {
            ApptimizeLogger.errorQuiet(TAG, MESSAGES[3], e);
        }
    }

    void onBinaryMessage(byte[] payload) {
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                ApptimizeLogger.debugQuiet(TAG, MESSAGES[6]);
                return;
            }
        }
        try {
            // Binary frames are gzip-decompressed to a string first; a failed decompression is
            // logged without the exception.
            JSONObject data = new JSONObject(CryptoUtils.gzipDecompressToString(payload));
            DebugLogger.writeEntry("", data);

            listener.onMessage(data);
        } catch (IOException e) {
            ApptimizeLogger.errorQuiet(TAG, MESSAGES[5]);
        } catch (JSONException e) {
            ApptimizeLogger.errorQuiet(TAG, MESSAGES[4], e);
        }
    }

    final void scheduleReconnect(String reason) {
        // The finally runs onDisconnected after the lock is released, even on the DISCONNECTED
        // early return.
        try {
            synchronized (this) {
                if (state == ConnectionState.DISCONNECTED) {
                    cancelHeartbeat();
                    return;
                }

                // Logged before the state change, because logConnectionWarning picks its text from
                // the current state.
                logConnectionWarning();

                state = ConnectionState.RECONNECT_PENDING;
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                }
                reconnectTimer = timerFactory.newTimer();
                // ReconnectTask runs after a 3000 ms delay.
                reconnectTimer.schedule(new ReconnectTask(this), 3000L);
            }
        } finally {
            listener.onDisconnected();
        }
    }

    /**
     * Silent in CLOSING or DISCONNECTED, and silent in OPENING once warned is set; in any other
     * state it warns every time. The chosen base message always gets MESSAGES[13] appended.
     */
    private synchronized void logConnectionWarning() {
        if (state == ConnectionState.CLOSING || state == ConnectionState.DISCONNECTED) {
            return;
        }
        if (warned && state == ConnectionState.OPENING) {
            return;
        }
        warned = true;
        String baseMessage = MESSAGES[14];
        if (state == ConnectionState.OPENING) {
            baseMessage = MESSAGES[12];
            if (Task.count != 0) {
                baseMessage = MESSAGES[14];
            }
        }

        ApptimizeLogger.warningTaggedQuiet(TAG, baseMessage + MESSAGES[13]);
    }

    /**
     * Failures while closing or disconnected are debug-logged, the first failure while OPENING is
     * warned once until onOpened resets warned, and any other state logs an error with the
     * exception.
     */
    synchronized void onFailure(Exception ex) {
        if (state == ConnectionState.CLOSING || state == ConnectionState.DISCONNECTED) {
            ApptimizeLogger.debugQuiet(TAG, MESSAGES[11], ex);
        } else if (state == ConnectionState.OPENING) {
            if (warned) {
                return;
            }
            warned = true;
            ApptimizeLogger.warningTaggedQuiet(TAG, MESSAGES[9]);
        } else {
            ApptimizeLogger.errorTaggedQuiet(TAG, MESSAGES[10], ex);
        }
    }
}
