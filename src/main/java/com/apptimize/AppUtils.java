/*
 * Gathers package, process, device and ABI facts for the SDK and caches several of them in static
 * fields. Version checks build "versionName versionCode" from getPackageInfo, compare it with a
 * value held in KeyValueStore, and cache the outcome in newInstall and versionChanged, so only the
 * first of isNewInstallCached or hasVersionChanged does the work. Package lookups go through
 * getPackageInfo, whose Config countdown can force a single RuntimeException; each caller turns
 * that into a logged fallback value. Keys, log text and fixed values come from the STRINGS table,
 * decoded at class load before the static fields that use it. Other helpers run work on the main
 * thread, wait for a worker thread, or tag thread traffic.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Utility class for reading device data, controlling thread behavior, accessing state information, etc
 */
public class AppUtils {

    // Encoded string table, decoded once when the class loads
    static final String[] STRINGS = decodeStrings();

    public static final String TAG = AppUtils.class.getSimpleName();
    /**
     * Null means no version check has run yet; checkVersionChange sets this flag and
     * versionChanged together.
     */
    private static Boolean newInstall = null;
    private static Boolean versionChanged = null;
    private static Thread mainThread = null;
    /**
     * Static initializers run in textual order, so this set depends on STRINGS being declared
     * above it; moving it higher would index a null array.
     */
    private static final Set<String> trustedCertNames = new HashSet<String>(
            Arrays.asList(STRINGS[52], STRINGS[51], STRINGS[50]));
    /**
     * Stays null when there is no main looper, and postToMainThread then hands tasks to TaskRunner
     * instead.
     */
    private static Handler mainHandler = (Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null);

    /**
     * Decodes entry by entry into an array of the same length, so an index used anywhere in this
     * class refers to the same slot before and after decoding.
     */
    private static String[] decodeStrings() {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        return decoded;
    }

    // XORs each char with a five-value rotating key
    private static String decode(String encoded) {
        // The key is picked by position modulo 5, so positions 0, 5, 10 share one key; for example
        // index 7 gives 7 % 5 = 2 and is XORed with 116. Applying the same XOR again restores the
        // input, and interning makes equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getStoredInstallId(Context context, final Environment environment) {
        // The store receives the application context rather than the caller's context.
        context = context.getApplicationContext();

        // The reference is handed to InstallIdWriter inside edit so the writer can set the id; the
        // method returns whatever the reference holds afterwards, which is null if nothing was
        // written.
        final AtomicReference<String> installId = new AtomicReference<String>(null);
        installId.set(KeyValueStore.getInstance().getString(context, STRINGS[24], null));
        if (installId.get() == null) {
            KeyValueStore.getInstance().edit(context, new InstallIdWriter(installId));
        }

        return installId.get();
    }

    public static boolean isNewInstallCached(Context context, Environment environment) {
        // Only the first call does the lookup; later calls return the cached flag for the rest of
        // the process, even if the stored version changes.
        if (newInstall == null) {
            checkVersionChange(context, environment);
        }
        return newInstall;
    }

    public static boolean hasVersionChanged(Context context, Environment environment) {
        if(versionChanged == null) {
            checkVersionChange(context, environment);
        }
        return versionChanged;
    }

    private static void checkVersionChange(Context context, Environment environment) {
        // Both flags are cleared before the lookup, so a failed lookup leaves them false and
        // cached, and the check is not retried.
        newInstall = false;
        versionChanged = false;
        PackageInfo pi;
        try {
            pi = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.error(TAG, STRINGS[39], e);
            return;
        }

        // For example, versionName "1.2" and versionCode 12 give "1.2 12".
        String buildVersion = pi.versionName + " " + pi.versionCode;
        String storedVersion = KeyValueStore.getInstance().getString(context, STRINGS[41], null);

        // A stored value that differs from the build leaves newInstall false but sets
        // versionChanged; an absent value sets both.
        newInstall = (storedVersion == null);
        if (storedVersion == null || !buildVersion.equals(storedVersion)) {
            versionChanged = true;
            KeyValueStore.getInstance().putString(context, STRINGS[40], buildVersion);
        }
    }

    public static String getStoredVersion(Context context) {
        return KeyValueStore.getInstance().getString(context, STRINGS[38], null);
    }

    public static void storeValue(Context context, final String buildVersion) {
        // The write happens inside a KeyValueStore edit through VersionWriter, not through a
        // direct putString.
        KeyValueStore.getInstance().edit(context, new VersionWriter(buildVersion));
    }

    /**
     * @return whether or not current thread is a the main (UI) thread
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isWindowFocused(Context context) {
        Activity activity = getActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    public static Activity getActivity(Context context) {

        // Only one level of ContextWrapper is unwrapped; a wrapper around another wrapper falls
        // through to the reflective lookup.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        // Loads the class named by STRINGS[32], gets an instance from its static method
        // STRINGS[30], reads its map field, and returns the STRINGS[31] value of the first entry
        // whose STRINGS[25] boolean is false. Which entry wins follows the map's iteration order.
        if (ApptimizeCore.isHookReady()) {
            try {
                Class managerClass = Class.forName(STRINGS[32]);
                Object managerInstance = managerClass.getMethod(STRINGS[30]).invoke(null);
                Field mapField = managerClass.getDeclaredField(STRINGS[29]);
                mapField.setAccessible(true);
                Map entries = (Map) mapField.get(managerInstance);

                // A missing map returns null, but the finally block still runs shutdownHooks.
                if (entries == null) {
                    return null;
                }
                for (Object entry : entries.values()) {
                    Class entryClass = entry.getClass();
                    Field flagField = entryClass.getDeclaredField(STRINGS[25]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(entry)) {
                        Field valueField = entryClass.getDeclaredField(STRINGS[31]);
                        valueField.setAccessible(true);
                        return (Activity) valueField.get(entry);
                    }
                }
            } catch (ClassNotFoundException classEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[28], classEx);
            } catch (IllegalAccessException accessEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[37], accessEx);
            } catch (InvocationTargetException invokeEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[27], invokeEx);
            } catch (NoSuchFieldException fieldEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[33], fieldEx);
            } catch (NoSuchMethodException methodEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[36], methodEx);
            } catch (ClassCastException castEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[26], castEx);
            } catch (NullPointerException npEx) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[35], npEx);
            } catch (Exception ex) {
                ApptimizeLogger.errorQuiet(TAG, STRINGS[34], ex);
            } finally {
                ApptimizeCore.shutdownHooks();
            }
        }
        return null;
    }

    private static Boolean debuggable = null;

    /**
     * Synchronized so the value is computed once; the environment passed on that first call is the
     * only one that can receive certificate events.
     */
    public static synchronized boolean isDebuggable(Context context, Environment environment) {
        if (debuggable == null) {
            debuggable = isSignedDebugBuild(context, environment);
        }

        return debuggable;
    }

    private static boolean isSignedDebugBuild(Context context, Environment environment) {

        // A debuggable manifest flag returns true without inspecting signatures.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo pi;
        try {
            pi = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.warningTagged(TAG, STRINGS[7], e);
            return false;
        }

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance(STRINGS[8]);
        } catch (CertificateException e) {
            ApptimizeLogger.warningTagged(TAG, STRINGS[5], e);
            return false;
        }

        // Each signature is parsed as a certificate and its subject name compared against
        // trustedCertNames; the first match returns true, and a signature that fails to parse is
        // logged and skipped.
        for (int i = 0; i < pi.signatures.length; ++i) {
            try {
                Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(pi.signatures[i].toByteArray()));
                X509Certificate signingCertificate = (X509Certificate)certificate;
                String[] principles = signingCertificate.getSubjectX500Principal().getName().split("");
                Set<String> principlesSet = new HashSet(Arrays.asList(principles));
                // Validate against known good certificates
                if (principlesSet.containsAll(trustedCertNames)) {
                    return true;
                }

                // Report the certificate when the manifest is debuggable
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && environment != null) {
                    environment.getEventRouter().post(EventType.CERTIFICATE, new IssuerCertificateMap(signingCertificate));
                }
            } catch (CertificateException e) {
                ApptimizeLogger.warning(TAG, STRINGS[6], e);
            }
        }

        return false;
    }

    public static String getDeviceName(ApptimizeOptions options, String installId) {
        // A configured name wins. Otherwise the id must have at least six characters or substring
        // throws; for example model "Pixel 5" and id "a1b2c3d4" give "Pixel 5 a1b2c3".
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        } else {
            return Build.MODEL + " " + installId.substring(0, 6);
        }
    }

    public static JSONObject buildDeviceInfo(Context context, boolean isDebugBuild) throws JSONException {
        // Two entries are fixed table values; the rest come from Build, the caller's flag and
        // getVersionName.
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(STRINGS[42], STRINGS[48]);
        deviceInfo.put(STRINGS[47], STRINGS[45]);
        deviceInfo.put(STRINGS[43], Build.VERSION.RELEASE);
        deviceInfo.put(STRINGS[44], isDebugBuild);
        deviceInfo.put(STRINGS[46], AppUtils.getVersionName(context));
        return deviceInfo;
    }

    private static String cpuAbi = null;

    public static String getAbi() {
        // The first result is cached, so later calls never re-read Build.
        if (cpuAbi != null) {
            return cpuAbi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0]; // They're returned in priority order.
        }
        return cpuAbi;
    }

    public static boolean isPreferredAbi() {
        String abi = getAbi();
        // Returns true only when the ABI starts with STRINGS[10], is not exactly STRINGS[9], and
        // isAlternateAbi is false.
        return !abi.startsWith(STRINGS[10]) || abi.equals(STRINGS[9]) || isAlternateAbi() ? false : true;
    }

    public static boolean isAlternateAbi() {
        String abi = getAbi();
        return abi.equals(STRINGS[20]) || abi.startsWith(STRINGS[19]);
    }

    public static boolean hasAbiSuffix() {
        return getAbi().endsWith(STRINGS[4]);
    }

    public static boolean isExactAbi() {
        return getAbi().equals(STRINGS[17]);
    }

    public static void runAndWait(final Context context, final ClipData data, final String tag) {
        final Runnable runnable = new ClipboardTask(context, data, tag);
        // On the main thread the task runs inline; elsewhere it runs on a new thread named by tag
        // while the caller blocks in join.
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            final Thread t = new Thread(runnable, tag);
            t.start();

            try {
                t.join();
            } catch (InterruptedException e) {
                ApptimizeLogger.infoTagged(TAG, STRINGS[2] + tag + STRINGS[3]);
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            // getProcessName returns "" when the running process can't be found, which then
            // decides the comparison.
            return packageInfo.applicationInfo.processName.equals(AppUtils.getProcessName(context));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.errorTagged(TAG, STRINGS[11]);
            return false;
        }
    }

    /**
     * Returns true if any activity runs in a process other than the application's own process.
     *
     * Returns true on error as well.
     *
     */
    public static boolean hasOtherProcessActivity(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);

            // A null activities array throws NullPointerException in this loop, which the
            // RuntimeException branch turns into true.
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    // We've found one that isn't in the default application process
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.errorTagged(TAG, STRINGS[18]);
            return true;
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[22]);
        // Matches the running entry whose pid equals this process's pid; a null list or no match
        // yields "".
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();

        if (procInfos == null) {
            ApptimizeLogger.warningTagged(TAG, STRINGS[21]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }

        ApptimizeLogger.warningTagged(TAG, STRINGS[23]);
        return "";
    }

    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            // Only an exact class-name match counts; no match logs a warning and returns "", as
            // does a failed lookup.
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo info : packageInfo.services) {
                    if (info.name != null && info.name.equals(serviceName)) {
                        return info.processName;
                    }
                }
            }

            ApptimizeLogger.warningTagged(TAG, STRINGS[15] + serviceName + STRINGS[14]);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.errorTagged(TAG, STRINGS[16]);
        }

        return "";
    }

    public static String getVersionName(Context context) {
        String buildVersion;
        try {
            PackageInfo pi = getPackageInfo(context, 0);
            buildVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.error(TAG, STRINGS[0], e);
            // A failed lookup returns the fixed table value STRINGS[1] instead of throwing.
            buildVersion = STRINGS[1];
        }
        return buildVersion;
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;

        // Only a lowercase first letter is changed; for example "samsung" and "SM-G991B" give
        // "Samsung SM-G991B". charAt(0) expects a non-empty manufacturer.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void postToMainThread(Task task) {
        // Without a main looper the task goes to TaskRunner.service and so does not run on the
        // main thread.
        if (mainHandler != null) {
            mainHandler.post(task);
        } else {
            TaskRunner.service.submit(task);
        }
    }

    /**
     * The app's own files directory (where state files go when Config.useAppDirectory is set).
     */
    public static File getAppDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Make sure the directory under the external files directory exists, and return it.
     */
    public static File getStorageDir(Context context) {
        // Disk writes are allowed for this thread only while the directory is created, and the
        // previous policy is restored in finally even if creation throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File f = new File(context.getExternalFilesDir(null), STRINGS[49]);
            f.mkdirs();
            return f;
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * Tags the current thread's traffic with its id, moving ids in [-256, -1] out of that range first.
     */
    public static void tagThreadForTraffic() {
        // The long id is cast to int, then stepped up by 100 until it leaves the range; for
        // example -5 becomes 95, and -256 becomes -156, -56, then 44.
        int threadNumber = (int)Thread.currentThread().getId();
        while(threadNumber >= -256 && threadNumber <= -1) {
            threadNumber += 100;
        }
        TrafficStats.setThreadStatsTag(threadNumber);
    }

    /**
     * Concatenate strings together by a std string "separator" that come from a list
     * @param strings Collection containing strings to be joined
     * @param seperator String separator between elements of original list
     * @return One string made of elements in strings concatenated by the specified seperator
     */
    public static String joinStrings(Collection<String> strings, String seperator) {
        StringBuilder string = new StringBuilder();
        Iterator<String> iter = strings.iterator();
        while (iter.hasNext()) {
            string.append(iter.next());
            // The separator goes only between elements, so ["a","b","c"] with "," gives "a,b,c"
            // and an empty collection gives "".
            if (!iter.hasNext()) {
                continue;
            }
            string.append(seperator);
        }
        return string.toString();
    }

    public static Date toDate(Long time) {
        return new TimestampDate(time, null);
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException, RuntimeException {
        // Fails once when the countdown reaches zero
        if (Config.failureCountdown > 0) {
            Config.failureCountdown = Config.failureCountdown - 1;
            if (Config.failureCountdown == 0) {
                ApptimizeLogger.debugQuiet(TAG, STRINGS[12]);
                throw new RuntimeException(STRINGS[13]);
            }
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

}
