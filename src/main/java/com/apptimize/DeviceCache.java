/*
 * Decides once per instance whether diagnostic logging is on for this device, and in which mode.
 * The constructor looks up the process name, loads two stored configs, and consumes a one-shot
 * file in the app's cache directory. It then reads device-id sets from a key-value store to set
 * the opted-out and flagged state. Afterwards, applyRemoteSettings can store new sets from server
 * JSON and switch logging on, and log prefixes each message with those flags. sendPendingEvents
 * reports what the constructor found, and enabled and flagged are shared under this instance's
 * lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCache
{
    /**
     * Every text constant below is read by index from this table, so each index used must stay
     * within its 43 entries (0 to 42).
     */
    private static final String[] STRINGS;

    static {
        // Each entry is decoded once at class load, and its position in this array is the index
        // the rest of the class uses.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
    }

    private static final String logTag = DeviceCache.class.getSimpleName();

    // Strings are stored XOR-encoded with a rolling five-value key
    private static String decode(String encoded) {
        // The key depends only on the position modulo 5, so decoding a decoded string gives back
        // the input; interning makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final File cacheFile;
    private final Context appContext;
    private final boolean persistent;
    private String processName = "";
    /**
     * Package-visible and set by the constructor; sendPendingEvents clears cachedConfig after
     * reporting it.
     */
    CachedConfig cachedConfig = null;
    CachedConfig latestConfig = null;
    /**
     * A non-null value marks a recorded device state; it is included in each log prefix and in the
     * reported device event.
     */
    private String storedValue = null;
    private boolean enabled = false;
    private boolean flagged = false;
    private final boolean optedOut;

    /**
     * The order matters: the process name must be known before the key helpers build config and
     * file names from it.
     */
    public DeviceCache(Context context, Environment environment, boolean checkProcess, boolean persistent) {
        appContext = context.getApplicationContext();
        this.persistent = persistent;
        DeviceId.init(appContext);
        LogSink.attach(this);
        // With neither persistence nor a process check, nothing is read from disk or store,
        // logging starts enabled, and cacheFile stays null.
        if (!persistent && !checkProcess) {
            cacheFile = null;
            optedOut = false;
            storedValue = null;
            flagged = false;
            enabled = true;
            return;
        }
        // Below KitKat the same defaults apply and a message is reported instead of reading any
        // stored state.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            optedOut = false;
            storedValue = null;
            flagged = false;
            enabled = true;
            Apptimize.reportMessage(STRINGS[21]);
            return;
        }

        // The current process is found by matching its pid among running processes; any exception
        // leaves the name empty, which selects the process-independent keys.
        if (checkProcess) {
            //Get current process name
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[19]);

                for(ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // the process name stays empty
            }
        }

        // Load stored config files
        cachedConfig = ConfigStorage.loadCachedConfig(context, environment, configKey());
        if (cachedConfig != null)
            ApptimizeLogger.verbose(logTag, STRINGS[14] + cachedConfig.getDate().getTime() + " " + cachedConfig.getDate() + STRINGS[15] + cachedConfig.getDetails());
        // The latest config is keyed by cacheKey, not configKey, so the two loads read separate
        // entries.
        latestConfig = ConfigStorage.loadLatestConfig(context, environment, cacheKey());
        if (latestConfig != null)
            ApptimizeLogger.verbose(logTag, STRINGS[18] + latestConfig.getDate().getTime() + " " + latestConfig.getDate());

        //Check for file
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        // Disk reads are allowed only for this block; the finally restores the previous thread
        // policy even if the read throws.
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            storedValue = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // A leftover cache file carries a state from an earlier run; it is recorded and then
        // deleted, so a later run does not find it again.
        if (storedValue != null) {
            recordDevice();
            cacheFile.delete();
        }
        if (cachedConfig != null && cachedConfig.getDetails() != null && cachedConfig.getDetails().length() > 0) {
            String[] detailParts = cachedConfig.getDetails().split("");
            if (detailParts.length > 0 && detailParts[0].equals(STRINGS[23])) {
                storedValue = STRINGS[16];
                recordDevice();
            }
        }
        // Runs only if no state was found above. For example, with a cached date of 1,000,000 ms
        // and a latest date of 950,000 ms, 1,000,000 < 1,010,000 and the state is recorded; with a
        // latest date of 900,000 the bound is 960,000 and nothing is recorded.
        if (storedValue == null && cachedConfig != null && latestConfig != null && (cachedConfig.getDate().getTime() < latestConfig.getDate().getTime() + 60000L)) {
            storedValue = STRINGS[13];
            recordDevice();
        }

        Set<String> deviceSet = readStringSet(STRINGS[20]); // collect the set of devices
        // Computed once here; optedOut is final, so later store changes do not affect this
        // instance.
        optedOut = deviceSet.contains(DeviceId.getDeviceId());
        ApptimizeLogger.verbose(logTag, STRINGS[17] + optedOut + STRINGS[12] + deviceSet);
        deviceSet = readStringSet(STRINGS[22]);
        flagged = deviceSet.contains(DeviceId.getDeviceId());
        // Logging ends up enabled exactly when this device is in the second stored set.
        enabled = flagged;
    }

    /**
     * Adds this device's id to a stored JSON array of ids; because a set is used, an id already
     * present is not duplicated.
     */
    private void recordDevice() {
        String deviceId = DeviceId.getDeviceId();
        ApptimizeLogger.info(logTag, STRINGS[1] + storedValue);
        Set<String> deviceSet = readStringSet(STRINGS[2]);
        deviceSet.add(deviceId);
        writeValue(STRINGS[0], new JSONArray(deviceSet).toString());
    }

    /**
     * Going by the code, the set read under STRINGS[6] is the one that turns logging on. The
     * finally makes that check run even if storing the other set throws.
     */
    public void applyRemoteSettings(JSONObject data) {
        boolean shouldNotify = false;
        Set<String> testDeviceNegativeSet = readDeviceSet(data, STRINGS[6]);
        try {
            Set<String> testDevicePositiveSet = readDeviceSet(data, STRINGS[7]);
            JSONArray deviceSetArray = new JSONArray(testDevicePositiveSet);
            writeValue(STRINGS[5], deviceSetArray.toString());
        } finally {
            if (testDeviceNegativeSet.contains(DeviceId.getDeviceId())) {
                // The flags change under the lock, but onLoggingEnabled is called outside it, and
                // only on an off-to-on change.
                synchronized (this) {
                    if (!enabled)
                        shouldNotify = true;
                    enabled = true;
                    flagged = true;
                }
                if (shouldNotify) Apptimize.onLoggingEnabled();
            }
        }
    }

    /* Private cache key functions */
    private String cacheFileName() {
        // The device id is part of the name, and the process name too when known, so each process
        // gets its own cache file.
        if (processName.equals("")) {
            return STRINGS[27] + DeviceId.getDeviceId();
        }
        return STRINGS[26] + processName + "" + DeviceId.getDeviceId();
    }

    private String configKey() {
        // An empty process name selects a fixed key; otherwise the name is appended so processes
        // do not share configs.
        if (processName.equals("")) {
            return STRINGS[41];
        }
        return STRINGS[42] + processName;
    }

    private String fileKey() {
        return STRINGS[24];
    }

    private String cacheKey() {
        if (processName.equals("")) {
            return STRINGS[4];
        }
        return STRINGS[3] + processName;
    }

    public synchronized boolean getEnabled() {
        return enabled;
    }

    public String getConfigPath(Context context)
    {
        return ConfigStorage.getFile(context, configKey()).getAbsolutePath();
    }

    public String getFilePath(Context context)
    {
        final File file;
        // The choice of directory follows the global flag at call time, so the returned path can
        // change if the flag changes.
        if (Config.useAppDirectory)
        {
            file = new File(AppUtils.getAppDirectory(context), fileKey());
        }
        else
        {
            file = ConfigStorage.getFile(context, fileKey());
        }

        return file.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    public boolean log(ApptimizeOptions.LogLevel level, String tag, String message) {
        // Returns false and logs nothing when disabled; true means the message was routed.
        if (!getEnabled())
            return false;
        String configFlag;
        // The flagged prefix takes precedence over the persistent one, which takes precedence over
        // the default.
        if (flagged)
            configFlag = STRINGS[33] + DeviceId.getDeviceId() + STRINGS[32];
        else if (persistent)
            configFlag = STRINGS[34];
        else
            configFlag = STRINGS[35];
        // The stored state is added to the prefix only when one was recorded.
        String cacheFlag = storedValue != null ? STRINGS[36] + storedValue + "" : "";
        String logMessage = configFlag + cacheFlag + STRINGS[31] + message;
        // The level is mapped through the switch map; a value with no matching case is dropped
        // silently, and the method still returns true.
        switch (LogLevelSwitchMap.switchMap[level.ordinal()])
        {
            case 1:
                ApptimizeLogger.verboseTaggedQuiet(tag, logMessage);
                break;
            case 2:
                ApptimizeLogger.debugTaggedQuiet(tag, logMessage);
                break;
            case 3:
                ApptimizeLogger.infoTaggedQuiet(tag, logMessage);
                break;
            case 4:
                ApptimizeLogger.warningTaggedQuiet(tag, logMessage);
                break;
            case 5:
                ApptimizeLogger.errorTaggedQuiet(tag, logMessage);
                break;
        }
        return true;
    }

    /**
     * Returns true only after the bytes are written and flushed; a failure while closing makes the
     * result false even after a successful write.
     */
    public synchronized boolean writeCacheFile(String value) {
        FileOutputStream fileStream = null;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            fileStream = new FileOutputStream(cacheFile);
            byte[] bytes = value.getBytes(STRINGS[40]);
            fileStream.write(bytes, 0, bytes.length);
            fileStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    return false;
                }
            }
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Returns null when the file is absent or unreadable; an empty file makes next() throw, which
     * is caught here and also yields null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists())
            return null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[37]);
            return scanner.useDelimiter(STRINGS[39]).next();
        } catch (Exception e) {
            ApptimizeLogger.verbose(logTag, STRINGS[38] + ApptimizeLogger.stackTraceString(e));
            return null;
        } finally {
            if (scanner != null)
                scanner.close();
        }
    }

    /**
     * True only when the device is neither opted out nor enabled; for example, optedOut false and
     * enabled false gives true.
     */
    public synchronized boolean isActive() {
        return !(optedOut || enabled);
    }

    /* Read/Write helpers */
    private synchronized Set<String> readStringSet(String key) {
        Set<String> storedStrings = new HashSet<String>();
        String serializedString = KeyValueStore.getInstance().getString(appContext, key, null);
        if (serializedString != null) {
            try {
                JSONArray jsonArray = new JSONArray(serializedString);
                for (int i = 0; i != jsonArray.length(); ++i) {
                    storedStrings.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                ApptimizeLogger.error(logTag, STRINGS[25], e);
            }
        }
        return storedStrings;
    }

    /**
     * A bad entry is logged and skipped rather than ending the loop; a true boolean under
     * STRINGS[10] adds this device's id whatever the list holds.
     */
    private static Set<String> readDeviceSet(JSONObject json, String key) {
        Set<String> deviceSet = new HashSet<String>();
        JSONArray jsonArray = json.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i != jsonArray.length(); ++i) {
                try {
                    deviceSet.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    ApptimizeLogger.error(logTag, STRINGS[11], e);
                }
            }
        }
        if (json.optBoolean(STRINGS[10]))
            deviceSet.add(DeviceId.getDeviceId());
        return deviceSet;
    }

    private synchronized void writeValue(String key, String value) {
        KeyValueStore.getInstance().putString(appContext, key, value);
    }

    public void sendPendingEvents(Environment environment) {
        // The cached-config event is posted at most once per instance, because the field is
        // cleared after posting.
        if (cachedConfig != null) {
            Map<String, String> json = new HashMap<String, String>();
            if (cachedConfig.getDetails() != null && cachedConfig.getDetails().length() > 0) {
                json.put(STRINGS[8], cachedConfig.getDetails());
            }
            environment.getEventRouter().post(EventType.CACHED_CONFIG, json);
            cachedConfig = null;
        }

        // A recorded state takes precedence and returns early, so the opted-out event is skipped;
        // the state is not cleared, so it is posted again on each call.
        if (storedValue != null && (storedValue.length() != 0)) {
            Map<String, String> json = new HashMap<String, String>();
            json.put(STRINGS[9], storedValue);
            environment.getEventRouter().post(EventType.DEVICE_STATE, json);
            return;
        }

        if (optedOut) {
            environment.getEventRouter().post(EventType.DEVICE_STATE, null);
        }
    }

    public static void cleanupOldFiles(Context context, Environment environment) {
        // listFiles can return null for an unreadable or missing directory, in which case nothing
        // is done.
        File dirFiles[] = ConfigStorage.getDirectory(context).listFiles();
        if (dirFiles != null && dirFiles.length > 0) {
            for (File file : dirFiles) {
                // Only files whose names start with one of three stored prefixes are loaded, each
                // by passing its own name as the config key.
                if (file.getName().startsWith(STRINGS[28]) ||
                        file.getName().startsWith(STRINGS[30]) ||
                        file.getName().startsWith(STRINGS[29])) {
                    ConfigStorage.loadCachedConfig(context, environment, file.getName());
                }
            }
        }
    }
}
