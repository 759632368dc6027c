/*
 * Drives MetadataManager against the StubServer's local metadata endpoint. The first test goes
 * through the full Apptimize.setup start and waits for the first fetch to leave the flags at
 * UP_TO_DATE. It then makes the server answer 500 and checks that the last good metadata stays
 * while the flags drop to STALE, and that after shutdown a fresh manager hands the saved copy to
 * its listener. The second test checks that refresh sends nothing while the Environment is
 * disabled. Both poll with await, because fetches finish on the manager's worker thread rather
 * than the test thread.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.apptimize.stubs.StubServer;

import java.net.HttpURLConnection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's MetadataManager over HTTP from the loopback stand-in, its flags, the fallback and the saved state. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, ports and
     * request counter, and tearDown closes them.
     */
    private final StubServer stub;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Environment env = new Environment();
    /**
     * onResponse fills this on the manager's worker thread while the test thread reads it, which
     * is why it is a copy-on-write list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    public MetadataTest() throws Exception {
        stub = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        stub.close();
    }

    /**
     * Builds a manager apart from Apptimize.setup, aimed at the server's metadata URL and sharing
     * env, so env.setEnabled reaches it; only onResponse records anything.
     */
    private MetadataManager manager() {
        return new MetadataManager(app, env, stub.metadataUrl(), new ResponseListener<JSONObject>() {
            public void onStart() {}
            public void onRequest(HttpURLConnection connection) {}
            public void onResponse(JSONObject metadata, HttpURLConnection connection) { got.add(metadata.toString()); }
            public void onFinish() {}
        });
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, and stops early once the
     * condition holds; the final assertTrue checks it again, so a timeout fails the test instead
     * of falling through.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fetchesThenFallsBackToLastGoodWhenServerAnswersError() throws Exception {
        stub.serveMetadata("{\"v\":1}");
        // Clears the static initializer so that setup starts afresh here; StartTest shows that a
        // second setup otherwise keeps the first initializer.
        Apptimize.initializer = null;
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrls("ws://127.0.0.1:9/", stub.metadataUrl()));
        List<EnumSet<?>> states = new CopyOnWriteArrayList<>();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            public void onMetadataStateChanged(EnumSet<?> flags) { states.add(flags); }
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {}
        });
        // Waits on an empty task so the start queued by setup has run before its metadataManager
        // is read, the same wait StartTest relies on.
        TaskRunner.runAndWait(() -> { });
        MetadataManager metadata = Apptimize.getInitializer().metadataManager;
        await(() -> metadata.getFlags().equals(EnumSet.of(MetadataFlag.UP_TO_DATE)));
        assertEquals("{\"v\":1}", metadata.getMetadata().toString());
        // Runs what is pending on Robolectric's main looper, so listener callbacks posted there
        // have reached states before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two notifications are expected: REFRESHING with STALE while the first fetch
        // runs, then UP_TO_DATE; a repeated notification would make the list longer and fail.
        assertEquals("one state per change", List.of(EnumSet.of(MetadataFlag.REFRESHING, MetadataFlag.STALE),
                EnumSet.of(MetadataFlag.UP_TO_DATE)), states);

        // From here every request gets a 500 with no body; the refresh must leave the {"v":1}
        // already held, and the count of 2 is the first fetch plus this refresh.
        stub.failWith(500);
        metadata.refresh();
        await(() -> metadata.getFlags().equals(EnumSet.of(MetadataFlag.STALE)));
        assertEquals("{\"v\":1}", metadata.getMetadata().toString());
        assertEquals(2, stub.metadataRequests());

        // ShutdownTask saves the last good copy; a new manager hands it on while the server still fails.
        metadata.shutdown();
        // Waiting for the worker to terminate makes sure the shutdown work has finished before a
        // new manager reads the saved state.
        await(metadata.worker::isTerminated);
        MetadataManager next = manager();
        next.refresh();
        // Waits for both the single onResponse call and the third request, so the saved copy is
        // known to arrive while that request is answered with an error.
        await(() -> got.size() == 1 && stub.metadataRequests() == 3);
        assertEquals("{\"v\":1}", got.get(0));
    }

    @Test
    public void refreshDoesNothingWhileDisabled() throws Exception {
        // Disabled before the manager is built; the request count must stay 0 and the flags STALE
        // alone.
        env.setEnabled(false);
        MetadataManager metadata = manager();
        metadata.refresh();
        // Shutting down and waiting for termination lets any queued refresh run first, so the 0
        // below is not just a race.
        metadata.shutdown();
        await(metadata.worker::isTerminated);
        assertEquals(0, stub.metadataRequests());
        assertEquals(EnumSet.of(MetadataFlag.STALE), metadata.getFlags());
    }
}
