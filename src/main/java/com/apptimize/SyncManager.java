/*
 * Keeps one WebSocket channel to a server endpoint and routes traffic in both directions. Inbound
 * JSON arrives through ChannelListener, and handleMessage sends it by its type field to the
 * DataProvider, the Store or an optional MessageHandler; some types trigger replies. Outbound
 * payloads go through sendMessage, which wraps them in an envelope. dispatch holds payloads in a
 * small pending buffer until a start message sets the started flag, and then drainQueue sends
 * them. connectIfNeeded decides whether the channel opens from the shared stopped, enabled, paused
 * and flushing flags, which the synchronized setters change.
 */
package com.apptimize;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
  /**
   * Set to the simple class name in the static initializer and used as the tag for the log calls
   * in this class.
   */
  static final String logTag;

  private final DataProvider config;
  final String prefix;
  private final Store store;
  final WebSocketClient channel;
  private final String endpoint;
  /**
   * Set true by a start-type message or by CallbackListener.start, and cleared when the channel
   * closes; dispatch reads it to choose between sending now and buffering.
   */
  private boolean started;
  /**
   * Starts true, so a new instance does not connect until setPaused(false) is called.
   */
  private boolean paused;
  private boolean enabled;
  private boolean stopped;
  private boolean flushing;
  /**
   * Makes the notice block in connectIfNeeded run once per instance, while channel.connect still
   * runs on every call that passes the gates.
   */
  private boolean warned;
  private boolean debugMode;
  /**
   * Holds payloads given to dispatch while started is false; the constructor gives it capacity 10,
   * and drainQueue empties it.
   */
  private final CircularBuffer<JSONObject> pending;
  final String category;
  final String name;
  Environment environment;
  MessageHandler handler;

  /**
   * When nonzero at construction time, each new instance increments ControlState.counter.
   */
  public static int controlFlag;

  /**
   * Message types, JSON keys and log texts are all looked up here by index, so reordering the
   * table changes what every index refers to.
   */
  private static final String[] strings;

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        ""
    };
    // Each entry is unmasked once at class load, so later lookups are plain array reads.
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
    logTag = SyncManager.class.getSimpleName();
  }

  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int key;
      // The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and key 52.
      // XOR with the same key twice restores the original char.
      switch (index % 5) {
        case 0:
          key = 12;
          break;
        case 1:
          key = 36;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 18;
          break;
        default:
          key = 29;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars).intern();
  }

  public SyncManager(
      String prefix,
      String category,
      String name,
      String endpoint,
      WebSocketFactory socketFactory,
      DataProvider config,
      Store store,
      Environment environment,
      boolean enabled,
      boolean flushing,
      boolean debugMode
  ) {
    pending = new CircularBuffer<JSONObject>(10);
    started = false;
    paused = true;
    stopped = false;
    warned = false;

    this.prefix = prefix;
    this.category = category;
    this.name = name;
    this.endpoint = endpoint;
    // The channel gets an inner listener bound to this instance, so its events reach handleMessage
    // and setStarted here.
    this.channel = new WebSocketClient(endpoint, socketFactory, new ChannelListener(), environment);
    this.config = config;
    this.store = store;
    this.environment = environment;
    this.enabled = enabled;
    this.flushing = flushing;
    this.debugMode = debugMode;

    // Registered after every field is assigned, so a config-loaded callback that calls connect
    // finds the instance fully set up.
    config.addListener(new DataListener());
    if (controlFlag != 0) {
      ControlState.counter++;
    }
  }

  public synchronized void connect() {
    connectIfNeeded();
  }

  private synchronized void setStarted(boolean value) {
    started = value;
  }

  private synchronized boolean isStarted() {
    return started;
  }

  public void registerCallbacks(CallbackRegistry registry) {
    registry.register(new CallbackListener());
  }

  public void setHandler(MessageHandler handler) {
    this.handler = handler;
  }

  /**
   * Pausing always resets the channel, while unpausing only asks connectIfNeeded, which may still
   * decline to connect.
   */
  synchronized void setPaused(boolean value) {
    paused = value;
    if (paused) {
      disconnect();
    } else {
      connectIfNeeded();
    }
  }

  /**
   * Returns early when the value is unchanged, so repeated calls neither reset nor reconnect the
   * channel.
   */
  public synchronized void setEnabled(boolean value) {
    if (enabled == value) return;
    enabled = value;

    if (enabled) {
      disconnect();
    } else {
      connectIfNeeded();
    }
  }

  /**
   * Same early return as setEnabled; turning flushing on tries to connect, and turning it off
   * resets the channel.
   */
  public synchronized void setFlushing(boolean value) {
    if (flushing == value) return;
    flushing = value;

    if (flushing) {
      connectIfNeeded();
    } else {
      disconnect();
    }
  }

  /**
   * Nothing in this class clears stopped, so after this call connectIfNeeded always returns before
   * connecting.
   */
  public synchronized void stop() {
    stopped = true;
    disconnect();
  }

  private void disconnect() {
    channel.reset();
  }

  /**
   * Connects only when stopped is false, enabled is false, paused is false and flushing is true;
   * any other combination leaves the channel as it is.
   */
  private synchronized void connectIfNeeded() {
    if (stopped) return;
    if (enabled) return;
    if (paused) return;
    if (!flushing) return;

    if (!warned) {
      String warning = String.format(strings[13], name);
      ApptimizeLogger.infoTagged(logTag, warning);

      // The action goes through sendAction and dispatch, so it waits in pending unless started is
      // already true.
      if (debugMode) {
        sendAction(strings[12]);
      }

      ApptimizeLogger.debug(logTag, strings[14] + endpoint);
      warned = true;
    }

    channel.connect();
  }

  /**
   * Compares the type field against fixed table entries in order. Unrecognised types are logged
   * with the whole response and make the channel reconnect. Branches that need a MessageHandler
   * log a warning and drop the message when none is set.
   */
  public void handleMessage(JSONObject response, Environment environment) {
    String kind = response.optString(strings[33]);
    if (kind == null) {
      ApptimizeLogger.error(logTag, strings[57]);
      channel.reconnect();
      return;
    }

    if (kind.equals(strings[44])) {
      config.refresh();
      // The config refresh has already happened, so a missing handler only skips the handler step.
      if (handler == null) return;
      handler.refresh();
    } else if (kind.equals(strings[58])) {
      logServerMessage(response);
    } else if (kind.equals(strings[36])) {
      rejectMessage(response);
    } else if (kind.equals(strings[39])) {
      reset();
    } else if (kind.equals(strings[46])) {
      return;
    } else if (kind.equals(strings[55])) {
      store.reload();
    } else if (kind.equals(strings[30])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[38]);
        return;
      }

      handler.apply(response);
    } else if (kind.equals(strings[37])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[51]);
        return;
      }

      handler.update(response);
    } else if (kind.equals(strings[45])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[60]);
        return;
      }

      handler.merge(response);
    } else if (kind.equals(strings[31])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[52]);
        return;
      }

      handler.define(response);
    } else if (kind.equals(strings[48])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[29]);
        return;
      }

      handler.register(response);
      handler.refresh();
    } else if (kind.equals(strings[34])) {
      // started is set before draining, so payloads dispatched from here on go straight out
      // instead of joining the buffer being drained.
      setStarted(true);
      StartNotifier.notifyStarted();
      drainQueue();
    } else if (kind.equals(strings[59])) {
      if (handler == null) {
        ApptimizeLogger.warningQuiet(logTag, strings[41]);
        return;
      }

      handler.configure(response);
    } else if (kind.equals(strings[50])) {
      try {
        RootNode rootNode = RootNode.fromJson(
            response.getJSONObject(strings[56]),
            environment
        );
        config.applyConfig(rootNode);

        // The Request getters run after applyConfig, so they see whatever it changed; a JSON or
        // config failure skips the batch and is only logged.
        sendBatch(rootNode.getItems(), new Request(
            config.getAppKey(),
            config.getDeviceId(),
            config.getUserId(),
            config.getAppVersion(),
            config.getAttributes(),
            config.getSequenceNumber(),
            TimeSource.now(),
            -1
        ));
      } catch (ConfigException e) {
        ApptimizeLogger.warningQuiet(logTag, strings[53], e);
      } catch (JSONException e) {
        ApptimizeLogger.warningQuiet(logTag, strings[28], e);
      }
    } else if (kind.equals(strings[32])) {
      sendRegisteredKeys();
    } else if (kind.equals(strings[54])) {
      // Code 8 stops the manager permanently and logs an error; any other code logs the response
      // and reconnects.
      if (response.optInt(strings[42]) == 8) {
        stop();

        String message = "";
        String currentSdkVersion = SdkVersion.get();
        // The channel's version is added to the error text only when it differs from
        // SdkVersion.get().
        if (!currentSdkVersion.equals(channel.getVersion())) {
          message = strings[35] + channel.getVersion();
        }

        String error = strings[43] + message + strings[47];
        ApptimizeLogger.errorTaggedQuiet(logTag, error);
      } else {
        ApptimizeLogger.warningTaggedQuiet(logTag, strings[49] + response);
        channel.reconnect();
      }
    } else {
      ApptimizeLogger.warningTaggedQuiet(logTag, strings[40] + response);
      channel.reconnect();
    }
  }

  public boolean isConnected() {
    return channel.isConnected();
  }

  /**
   * Sends at once whether or not started is set; a JSONException is logged, not thrown.
   */
  public void sendMessage(JSONObject payload) {
    JSONObject message = new JSONObject();
    try {
      message.put(strings[2], strings[1]);
      message.put(strings[3], payload);
      channel.send(message);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[0], e);
    }
  }

  /**
   * Before the start message, payloads are buffered rather than lost, up to the buffer's capacity
   * of 10.
   */
  public void dispatch(JSONObject payload) {
    if (this.isStarted()) {
      sendMessage(payload);
    } else {
      pending.add(payload);
    }
  }

  private void drainQueue() {
    for (JSONObject payload : pending.drain()) {
      sendMessage(payload);
    }
  }

  public void logServerMessage(JSONObject m) {
    try {
      String text = m.getString(strings[17]);
      ApptimizeLogger.infoTaggedQuiet(logTag, strings[16] + text);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[18], e);
    }
  }

  /**
   * The exception is thrown out of handleMessage, so it reaches its caller, such as
   * ChannelListener.onMessage, instead of being logged here.
   */
  private void rejectMessage(JSONObject ignored) {
    UnsupportedOperationException exception
        = new UnsupportedOperationException(strings[15]);
    throw exception;
  }

  private void reset() {
    config.refresh();
  }

  /**
   * Goes through sendMessage directly, so the event is sent at once even before started is set.
   */
  public void sendEvent(String action, Specifier specifier, Map<String, Object> params) {
    try {
      JSONObject jsonParams = new JSONObject();
      jsonParams.put(strings[65], strings[68]);
      jsonParams.put(strings[69], action);
      jsonParams.put(strings[70], specifier.getKey());
      jsonParams.put(strings[67], new JSONObject(params));

      sendMessage(jsonParams);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[66]);
    }
  }

  // Queued until the connection has started
  public void sendAction(String action) {
    try {
      JSONObject eventData = new JSONObject();
      eventData.put(strings[10], strings[11]);
      eventData.put(strings[9], action);
      dispatch(eventData);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[8]);
    }
  }

  /**
   * Buffered through dispatch; the debug log line runs right after, even when the payload was only
   * queued.
   */
  public void sendTimestampEvent(long timestampMillis) {
    try {
      JSONObject metadata = new JSONObject();
      metadata.put(strings[22], strings[23]);
      metadata.put(strings[21], timestampMillis);
      dispatch(metadata);

      DebugLogger.logMessage(strings[19]);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[20]);
    }
  }

  /**
   * Items whose id is null are skipped, so an empty or all-null list still sends a message with an
   * empty array. Every entry shares this manager and the same Request.
   */
  public void sendBatch(List<ActiveItem> actives, Request context) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(strings[62], strings[64]);

      JSONArray jsonArray = new JSONArray();
      for (ActiveItem active : actives) {
        Long id = active.getId();

        if (id == null) {
          continue;
        }

        SyncEntry entry = new SyncEntry(this, id, active, context);
        jsonArray.put(entry);
      }

      jsonObject.put(strings[63], jsonArray);
      sendMessage(jsonObject);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[61]);
    }
  }

  public void sendRegisteredKeys() {
    try {
      JSONObject message = new JSONObject();
      message.put(strings[27], strings[25]);

      JSONArray keys = new JSONArray();
      // Only the keys of the entries in the current ConfigScope are sent, not their values.
      for (String key : config.getEntries(ConfigScope.current()).keySet()) {
        keys.put(key);
      }

      message.put(strings[26], keys);

      // Uses channel.send directly, so this reply has no sendMessage envelope and is never
      // buffered.
      channel.send(message);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[24]);
    }
  }

  /**
   * Each value in VariableRegistry is a list, and every variable in every list becomes an entry
   * with its type and default value. Like sendRegisteredKeys, it bypasses the envelope and the
   * buffer.
   */
  public void sendVariables() {
    try {
      JSONObject message = new JSONObject();
      message.put(strings[4], strings[7]);

      JSONArray variables = new JSONArray();
      Iterator iterator = VariableRegistry.getAll().values().iterator();
      while (iterator.hasNext()) {
        for (ApptimizeVar apptimizeVar : (List<ApptimizeVar>) iterator.next()) {
          String name = ApptimizeVarAccessor.getType(apptimizeVar);
          Object value = ApptimizeVarAccessor.getDefaultValue(apptimizeVar);
          VariableEntry entry = new VariableEntry(this, apptimizeVar, name, value);
          variables.put(entry);
        }
      }
      message.put(strings[6], variables);

      channel.send(message);
    } catch (JSONException e) {
      ApptimizeLogger.error(logTag, strings[5]);
    }
  }

  /**
   * onConnected and onDisconnected forward to onOpen and onClose. Only the close path changes
   * state: it clears started, so later dispatch calls buffer again until a new start message
   * arrives.
   */
  private class ChannelListener implements ChannelCallbacks {
    @Override
    public void onConnected() {
      onOpen(channel);
    }

    @Override
    public void onMessage(JSONObject message) {
      handleMessage(message, environment);
    }

    @Override
    public void onDisconnected() {
      onClose(channel);
    }

    @Override
    public void onOpen(WebSocketClient client) {
      // nop
    }

    @Override
    public void onClose(WebSocketClient client) {
      SyncManager.this.setStarted(false);
    }

    @Override
    public void onTimeout(WebSocketClient client) {
      // nop
    }

    @Override
    public void onError(WebSocketClient client, Exception error) {
      // nop
    }
  }

  private class CallbackListener implements CallbackHandler {
    @Override
    public void start(Context context) {
      // Sets started without waiting for a start message, so dispatch sends immediately from this
      // point.
      setStarted(true);
    }

    @Override
    public void resume(Context context) {
      // nop
    }

    @Override
    public void pause(Context context) {
      // nop
    }
  }

  private class DataListener implements ConfigChangeListener {
    @Override
    public void onConfigChanged() {
      // nop
    }

    @Override
    public void onConfigLoaded() {
      // connect still goes through the connectIfNeeded gates, so a loaded config opens the channel
      // only if the flags allow it.
      connect();
    }
  }
}
