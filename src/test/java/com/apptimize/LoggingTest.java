/*
 * Tests the one logger and where its lines go: Android's log, the recorded copy prefixed with the
 * device id once remote settings enable it, and the debug log file. reset runs before and after
 * each test to put every static switch, the log level, the sink and the captured logs back, since
 * all of them are static. Lines are found by exact message text in ShadowLog. The last test puts a
 * temporary hook into ApptimizeCore's static table and removes it reflectively, to show that
 * throwables logged inside hooked calls are trimmed.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** One logger; recorded messages go to the test device's log once remote settings enable it, and to the debug log. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running the same reset before and after each test keeps static logger state from leaking
     * between tests in either order.
     */
    @Before
    @After
    public void reset() {
        Config.developerMode = false;
        Config.debugLoggingEnabled = false;
        ApptimizeLogger.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
        DebugLogger.logging = false;
        LogSink.attach(null);
        ShadowLog.clear();
    }

    /**
     * Counts captured log lines whose message is exactly msg.
     */
    private static long lines(String msg) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void startLogsRecordsOnTheTestDeviceAndTriesTheDebugLog() throws Exception {
        // Lets the start's debug-log handling run.
        Config.debugLoggingEnabled = true;
        Apptimize.initializer = null;
        Apptimize.setup(app, "key");
        TaskRunner.runAndWait(() -> { });
        String device = DeviceId.getDeviceId();

        ApptimizeLogger.infoTagged("T", "j2-a");
        // Before remote settings arrive, a message is written once, with no recorded copy.
        assertEquals("test-device log off: logged once", 1, lines("j2-a"));
        // metadata as the fetch hands it on: the remote settings' keys are blank hidden strings
        Apptimize.getInitializer().dataProvider.metadataListener().onResponse(new JSONObject().put("", true), null);
        assertTrue("onLoggingEnabled switched the debug log on", DebugLogger.logging);
        ApptimizeLogger.infoTagged("T", "j2-b");
        assertEquals(1, lines("j2-b"));
        // Once enabled, each message appears twice: as given, and once more prefixed with the
        // device id.
        assertEquals("recorded copy, prefixed with the device id", 1, lines(device + "j2-b"));
        ApptimizeLogger.infoTaggedQuiet("T", "j2-c");
        // The quiet variant skips the recorded copy.
        assertEquals("quiet: not recorded", 0, lines(device + "j2-c"));

        // The debug log's file name is a blank hidden string: it names the files dir itself, which cannot be opened.
        Config.developerMode = true;
        // In developer mode the write is tried, and the failure to open the file is logged under
        // DebugLogger.
        DebugLogger.logMessage("j2-d");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.equals("DebugLogger")
                && l.throwable instanceof FileNotFoundException));
        DebugLogger.stop();
        assertFalse(DebugLogger.logging);
        ShadowLog.clear();
        DebugLogger.logMessage("j2-e");
        // After stop, logMessage does nothing, so no DebugLogger line shows up at all.
        assertTrue("stopped: no write tried", ShadowLog.getLogs().stream().noneMatch(l -> l.tag.equals("DebugLogger")));
    }

    @Test
    public void levelFilterAndTaggedVersusUntagged() {
        // At WARNING, info is dropped and error passes.
        ApptimizeLogger.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        ApptimizeLogger.infoTagged("Mine", "below");
        ApptimizeLogger.errorTagged("Mine", "above");
        ApptimizeLogger.error("Mine", "untagged");
        assertEquals(0, lines("below"));
        // Outside developer mode the untagged error call prints nothing, while the tagged one is
        // written under another tag.
        assertEquals(0, lines("untagged"));
        assertEquals("re-tagged with the blank hidden tag", "", ShadowLog.getLogs().stream()
                .filter(l -> l.msg.equals("above")).findFirst().get().tag);

        Config.developerMode = true;
        ApptimizeLogger.debug("Mine", "dev");
        // Developer mode lets a debug line through under the tag it was given.
        assertEquals("developer mode: every level, own tag", "Mine", ShadowLog.getLogs().stream()
                .filter(l -> l.msg.equals("dev")).findFirst().get().tag);
    }

    @Test
    public void deviceCacheLogsOnlyWhenEnabledAndNotifiesOnce() throws Exception {
        DeviceCache cache = new DeviceCache(app, new Environment(), true, true);
        // log returns false while the cache is not enabled.
        assertFalse(cache.log(ApptimizeOptions.LogLevel.ERROR, "T", "x"));
        JSONObject settings = new JSONObject().put("", new org.json.JSONArray().put(DeviceId.getDeviceId()));
        // Settings that list this device's id enable the cache and switch the debug log on.
        cache.applyRemoteSettings(settings);
        assertTrue(cache.getEnabled() && DebugLogger.logging);
        DebugLogger.logging = false;
        cache.applyRemoteSettings(settings);
        // A second, identical apply finds the cache already enabled, so it does not notify the
        // debug log again.
        assertFalse("already enabled: not notified again", DebugLogger.logging);
        assertTrue(cache.log(ApptimizeOptions.LogLevel.ERROR, "T", "y"));

        // With both constructor flags false the cache starts enabled, without any remote settings.
        assertTrue("neither persistent nor per process: enabled at once",
                new DeviceCache(app, new Environment(), false, false).getEnabled());
    }

    private static Throwable thrown(String msg) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.equals(msg)).findFirst().get().throwable;
    }

    @Test
    public void throwablesTrimmedInsideHookedCalls() throws Exception {
        // One throwable is logged both inside the hook and outside it, so the two stack lengths
        // can be compared.
        Throwable deep = new Throwable("t");
        Method method = Object.class.getMethod("toString");
        // The factory's only job here is to log with the throwable when the hooked call arrives.
        ApptimizeCore.addHook(method, new MethodHook(new TreeNodeFactory(null, null, null, null, null) {
            @Override
            void onHookedCall(Object target, AttributeDescriptor<?, ?, ?> descriptor, Method m) {
                ApptimizeLogger.errorTagged("T", "hooked", deep);
            }
        }, null, method));
        try {
            // Dispatching the hooks for this method calls onHookedCall, so the error is logged
            // from inside a hooked call.
            ApptimizeCore.dispatchHooks(this, method, null, null);
        } finally { // takes this test's hook off the editor's table again
            // The hooks table is a private static map; this test's entry is removed so it does not
            // reach later tests.
            Field hooks = ApptimizeCore.class.getDeclaredField("hooks");
            hooks.setAccessible(true);
            ((Map<?, ?>) hooks.get(null)).remove(method);
        }
        ApptimizeLogger.errorTagged("T", "plain", deep);
        // Inside the hooked call the stack is cut to its top frame; outside it keeps every frame.
        assertEquals("top frame only", 1, thrown("hooked").getStackTrace().length);
        assertEquals(deep.getStackTrace().length, thrown("plain").getStackTrace().length);
    }
}
