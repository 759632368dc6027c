/*
 * Calls AppUtils helpers on Robolectric's application and device, with known inputs, and checks
 * what they return. Covered are the version and device names, the device-info JSON, process and
 * debuggable checks, the activity lookup, storage, string and date helpers, posting to the main
 * thread, copying to the clipboard and the ABI checks. Config.failureCountdown, a static field,
 * makes exactly one call take its fallback. The @After reset stops a leftover count from failing a
 * call in another test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Device info from AppUtils on Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Config.failureCountdown = 0;
    }

    @Test
    public void deviceInfoProcessesAndThreads() throws Exception {
        // Setting versionName on the shadow package info gives getVersionName a known value to
        // return.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2";
        assertEquals("3.2", AppUtils.getVersionName(app));
        // With no name set in the options, the model is followed by "abcdef", taken from the id
        // "abcdef-123".
        assertEquals(Build.MODEL + " abcdef", AppUtils.getDeviceName(new ApptimizeOptions(), "abcdef-123"));
        // A name set in the options is returned as it is, without the model.
        assertEquals("Pixel", AppUtils.getDeviceName(new ApptimizeOptions().setDeviceName("Pixel"), "abcdef"));
        // The info's keys are blank hidden strings: each put replaces the last, the version name stays.
        JSONObject info = AppUtils.buildDeviceInfo(app, true);
        assertEquals(1, info.length());
        assertEquals("3.2", info.get(""));
        assertTrue(AppUtils.getDeviceModelName().endsWith(" " + Build.MODEL));

        // The activity service's name is a blank hidden string: no manager, so getProcessName throws
        // and isMainProcess says no.
        assertThrows(NullPointerException.class, () -> AppUtils.getProcessName(app));
        assertFalse(AppUtils.isMainProcess(app));
        assertEquals("", AppUtils.getServiceProcessName(app, "NoSuchService"));
        // Without the manifest flag the certificate check's type name is a blank hidden string: not debuggable.
        assertEquals((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, AppUtils.isDebuggable(app, null));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertSame(activity, AppUtils.getActivity(activity));
        // The application is not an Activity, so no activity is found.
        assertNull(AppUtils.getActivity(app));
        assertFalse(AppUtils.isExplicitlyEnabled(activity));
        assertTrue(AppUtils.getStorageDir(app).isDirectory());
        assertEquals("a, b, c", AppUtils.joinStrings(Arrays.asList("a", "b", "c"), ", "));
        // Epoch millisecond 0 prints as the start of 1970 with a zero offset.
        assertEquals("1970-01-01T00:00:00.000+0000", AppUtils.toDate(0L).toString());

        AtomicBoolean ran = new AtomicBoolean();
        AppUtils.postToMainThread(new Task() {
            @Override
            public void run() {
                ran.set(true);
            }
        });
        // Posting only queues the task: it has not run until idleMainLooper drains the main
        // looper.
        assertFalse(ran.get());
        ShadowLooper.idleMainLooper();
        assertTrue(ran.get());

        ClipData clip = ClipData.newPlainText("l", "copied");
        // runAndWait is called from a worker thread, and join waits for it before the clipboard is
        // read.
        Thread worker = new Thread(() -> AppUtils.runAndWait(app, clip, "clip"));
        worker.start();
        worker.join();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void abiChecksWithBlankNames() {
        // The ABI names are blank hidden strings: every ABI starts and ends with "", none equals it.
        assertFalse(AppUtils.isPreferredAbi());
        assertTrue(AppUtils.isAlternateAbi());
        assertTrue(AppUtils.hasAbiSuffix());
        assertFalse(AppUtils.isExactAbi());
    }

    @Test
    public void failureCountdownFailsOneCall() {
        // The real value is read first, before the countdown is armed.
        String version = AppUtils.getVersionName(app);
        Config.failureCountdown = 2;
        // With the countdown at 2, the first call succeeds and the second fails and gives "". The
        // count is then spent, so the third succeeds again.
        assertEquals(version, AppUtils.getVersionName(app));
        assertEquals("the failing call gives the blank fallback", "", AppUtils.getVersionName(app));
        assertEquals(version, AppUtils.getVersionName(app));
    }
}
