/*
 * Checks that app events reach the ApptimizeService bound in HostApp and are counted there. The
 * first test starts the SDK and records events through the cross-process reporter. It waits until
 * the service's null registry counts them, then backgrounds an activity to set off the flush. The
 * second test talks to the service's Messenger directly with each message code and records every
 * reply as one integer. The third test counts events through an in-process EventHandler that never
 * binds the service. Every test relies on HostApp.onCreate having built and registered the service
 * before it runs.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.NotSerializableException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's events relayed by the start's event reporter through the real ApptimizeService that the host binds. The Bundle keys are
 * hidden strings, blank here, so every field of an event lands under "" and the last one (the metadata array)
 * wins: the service reads a null label and counts the event under the registry "null".
 */
@RunWith(RobolectricTestRunner.class)
public class EventRelayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApptimizeService service;
    /**
     * Thread-safe list, so entries added by callbacks on other threads are seen by await's
     * polling; reply codes are stored as what*10+arg1.
     */
    private final List<Integer> replies = new CopyOnWriteArrayList<>();

    @Before
    public void boundByTheHost() {
        // The same instance the SDK binds to, so its registries show what was relayed across the
        // Messenger.
        service = ((HostApp) app).service;
    }

    /**
     * Polls at most 500 times with a 20 ms sleep each, about 10 s in all. Each round idles the
     * main looper so Messenger deliveries and main-thread handlers run. The final assert fails the
     * test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appEventsRelayedThroughTheServiceAndFlushedInTheBackground() throws Exception {
        // Clears the static singleton so setup builds a fresh Initializer and does not reuse one
        // left by another test.
        Apptimize.initializer = null;
        // Both server URLs point at the loopback address, so no remote server is reached.
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", "http://127.0.0.1:9/"));
        // Runs an empty task and waits for it, so the work that setup queued ahead of it has
        // finished before the reporter is read.
        TaskRunner.runAndWait(() -> { });
        EventReporter reporter = Apptimize.getInitializer().eventReporter;
        assertTrue("no activity declared in the app's own process: the service relays", reporter instanceof RemoteServiceClient);
        // The listener adds 3 when the reporter flushes; it must not fire until the app is
        // backgrounded.
        reporter.setListener(() -> replies.add(3));
        // Both flags are static, so the finally block turns them off again for later tests.
        Config.debugChecksEnabled = Config.developerMode = true; // the check, and its untagged error shown
        try {
            // a property that can't cross processes is reported, and the event still goes on
            Apptimize.recordEvent("tap", Map.of("view", new Object()));
            Apptimize.recordEvent("buy", null);
            // Both events, including the one with the unserializable value, end up counted once
            // each in the service.
            await(() -> service.registries.getRegistry(null).getCounter().getCount() == 2);
        } finally {
            Config.debugChecksEnabled = Config.developerMode = false;
        }
        assertTrue(ShadowLog.getLogsForTag("CryptoUtils").stream().anyMatch(l -> l.throwable instanceof NotSerializableException));
        assertTrue(replies.isEmpty());
        // Building the activity and pausing it moves the app to the background, which triggers the
        // flush that adds 3.
        Robolectric.buildActivity(Activity.class).setup().pause(); // the app goes to the background
        await(() -> replies.contains(3));
    }

    @Test
    public void serviceHandlesEachMessageCode() throws Exception {
        // Calls onBind directly to get the service's Messenger, skipping the SDK's client.
        Messenger service = new Messenger(this.service.onBind(null));
        // Replies arrive on the main looper, which await idles. For example, a what of 4 with an
        // arg1 of 1 is stored as 41.
        Messenger me = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(m.what * 10 + m.arg1)));
        Bundle pid = new Bundle();
        pid.putInt("", 7);
        // Registers process 7 with this Messenger; the service answers with what 4 and arg1 0,
        // stored as 40.
        send(service, 2, 0, pid, me); // register
        await(() -> replies.contains(40));
        send(service, 1, 0, new Bundle(), null); // dispatch an event
        // send: the ActivityManager's service name is a blank hidden string, getSystemService("") gives null,
        // so the relay throws; the handler logs it and goes on with the next message
        send(service, 3, 0, new Bundle(), null);
        send(service, 4, 7, null, me); // sync: this session
        send(service, 4, 8, null, me); // sync: another session holds it
        // The two syncs answer one with arg1 1 (31) and one with arg1 0 (30), because only one
        // session can hold it.
        await(() -> replies.contains(31) && replies.contains(30));
        send(service, 5, 7, null, null); // unregister the session
        send(service, 4, 8, null, me);
        // After session 7 unregisters, the next sync for 8 answers 31, and stop sends 5 to the
        // registered client. That gives exactly five replies, in the order 40, the two sync
        // answers, 31 and 50.
        send(service, 6, 0, null, null); // stop: registered clients hear 5
        await(() -> replies.size() == 5 && replies.get(3) == 31 && replies.get(4) == 50);
        // Only the dispatch with code 1 was counted; the code-3 message threw and was skipped.
        assertEquals(1, this.service.registries.getRegistry(null).getCounter().getCount());
    }

    private static void send(Messenger to, int what, int arg1, Bundle data, Messenger replyTo) throws Exception {
        // The Message has no target handler; Messenger.send delivers it to the service's handler.
        // A null data Bundle is passed through as it is.
        Message message = Message.obtain(null, what, arg1, 0);
        message.setData(data);
        message.replyTo = replyTo;
        to.send(message);
    }

    @Test
    public void localHandlerCountsInThisProcess() {
        RegistryStore registries = new RegistryStore(app);
        // Wires the registries into a local EventHandler, so counts happen in this process.
        EventHandler local = new EventHandler(registries, new ProcessMessenger(registries, app, new EventRouter()));
        new ReportingAdapter(local).logEvent("a", "t", 1L, null);
        new ReportingAdapter(local).logEvent("a", "t", 2L, null);
        // Two logEvent calls under label "a" give that registry a count of 2.
        assertEquals(2, registries.getRegistry("a").getCounter().getCount());
        new RemoteServiceClient(local, app, new EventRouter()).logEvent("b", "t", 3L, new Object[0]);
        // The remote client given the local handler counts its event under the null registry. The
        // empty list of bound connections shows it never bound the service.
        assertEquals(1, registries.getRegistry(null).getCounter().getCount());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
