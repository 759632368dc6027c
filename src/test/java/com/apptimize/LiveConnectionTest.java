/*
 * Drives the SDK's live connection against a StubServer: one initial metadata fetch, then
 * connection, server pushes, sending, queuing and reconnecting. Setup points both URLs at the stub
 * and waits for the first fetch to finish before any test starts. Send and receive failures are
 * counted through the error logs under WebSocketClient's tag, so developer mode is on while a test
 * runs. Teardown stops the sync manager before closing the stub.
 */
package com.apptimize;

import static com.apptimize.MetadataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.apptimize.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SyncManager and WebSocketClient the start made, against the loopback stand-in; the start sets the
 * live connection going (README's calls only). The message kinds are hidden strings, blank here: every branch of handleMessage compares with "", so a message
 * whose kind (key "") is "" takes the first branch (refresh the metadata) and any other kind the last
 * (reconnect). CryptoUtils.gzipCompress and gzipDecompressToString name their charset with a blank hidden
 * string, so every send and every binary receive fails there and is logged: nothing the SDK sends reaches
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;
    private Initializer init;
    private SyncManager sync;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer();
        Apptimize.initializer = null;
        Apptimize.setup(app, "key", new ApptimizeOptions().setServerUrls(stub.liveUrl(), stub.metadataUrl()));
        TaskRunner.runAndWait(() -> { });
        init = Apptimize.getInitializer();
        sync = init.syncManager;
        // the start fetches the metadata once
        await(() -> stub.metadataRequests() == 1 && !init.metadataManager.getFlags().contains(MetadataFlag.REFRESHING));
        // Developer mode keeps WebSocketClient's own tag on its logs, which errors() filters on.
        Config.developerMode = true;
    }

    @After
    public void tearDown() throws Exception {
        Config.developerMode = false;
        sync.stop();
        stub.close();
    }

    private long errors() {
        // Counts only ERROR-level lines under WebSocketClient's tag; each failed send or binary
        // receive adds one.
        return ShadowLog.getLogsForTag(WebSocketClient.TAG).stream().filter(log -> log.type == Log.ERROR).count();
    }

    @Test
    public void connectsAndActsOnServerMessages() throws Exception {
        // One open on the stub shows the start connected exactly once.
        await(() -> sync.isConnected() && stub.opens() == 1);

        // a pushed refresh fetches the metadata once; the tracker's own refresh re-applies the config
        stub.push("{\"\":\"\"}", false);
        await(() -> stub.metadataRequests() == 2);
        idleMainLooper();
        // Draining the main looper and the metadata worker lets any follow-up fetch happen before
        // the count is checked again.
        init.metadataManager.worker.submit(() -> { }).get();
        assertEquals(2, stub.metadataRequests());

        // A binary push fails to decompress, which logs the first error.
        stub.push("{}", true);
        await(() -> errors() == 1);

        // Sending fails to compress and logs a second error, so the stub receives nothing.
        sync.sendMessage(new JSONObject());
        await(() -> errors() == 2);
        assertTrue(stub.received().isEmpty());

        // An unrecognised kind makes the client drop the connection and open a new one; no fetch
        // follows, so the request count stays 2.
        stub.push("{\"\":\"unknown\"}", false);
        await(() -> !sync.isConnected());
        await(() -> sync.isConnected() && stub.opens() == 2);
        assertEquals(2, stub.metadataRequests());
    }

    @Test
    public void queuedUntilStarted() throws Exception {
        await(sync::isConnected);
        // Before the app has started, the action is only queued, so no compress error is logged
        // yet.
        sync.sendAction("queued");
        assertEquals(0, errors());
        // the app's first activity: the start's CallbackRegistry follows its ActivityStateTracker
        Robolectric.buildActivity(Activity.class).setup();
        sync.sendAction("sent");
        // Once the activity is running, sending is attempted and its compress failure is logged.
        await(() -> errors() == 1);
    }

    @Test
    public void reconnectsAfterConnectionFailure() throws Exception {
        await(sync::isConnected);
        stub.dropConnections();
        // After the drop the channel waits in RECONNECT_PENDING instead of reconnecting at once.
        await(() -> sync.channel.state == ConnectionState.RECONNECT_PENDING);
        long dropped = System.nanoTime();
        await(() -> sync.isConnected() && stub.opens() == 2);
        // More than 2.5 s between the drop and the second open shows the delay was kept.
        assertTrue("reconnects after its 3 s delay", System.nanoTime() - dropped > 2_500_000_000L);
        sync.setPaused(true);
        // Pausing disconnects at once, so state is DISCONNECTED right after the call returns.
        assertEquals(ConnectionState.DISCONNECTED, sync.channel.state);
    }
}
