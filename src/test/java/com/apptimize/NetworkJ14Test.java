package com.apptimize;

import static com.apptimize.NetworkJ15Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.apptimize.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * J14: SyncManager and its WebSocketClient against the loopback stand-in. The message kinds are hidden strings,
 * blank here: every branch of handleMessage compares with "", so a message whose kind (key "") is "" takes the
 * first branch (refresh the metadata) and any other kind the last (reconnect). CryptoUtils.gzipCompress and
 * gzipDecompressToString name their charset with a blank hidden string, so every send and every binary receive
 * fails there and is logged: nothing the SDK sends reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJ14Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;
    private SyncManager sync;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer();
        Analytics env = new Analytics();
        DataProvider data = new DataProvider(app, env, "key");
        data.metadata = new MetadataManager(app, env, stub.metadataUrl(), null);
        sync = new SyncManager("key", LogTags.TAG, "key", stub.liveUrl(), new WebSocketFactory(), data, null, env,
                false, true, false);
        Config.developerMode = true;
    }

    @After
    public void tearDown() throws Exception {
        Config.developerMode = false;
        sync.stop();
        stub.close();
    }

    private long errors() {
        return ShadowLog.getLogsForTag(WebSocketClient.TAG).stream().filter(log -> log.type == Log.ERROR).count();
    }

    @Test
    public void connectsAndActsOnServerMessages() throws Exception {
        sync.connect();
        Thread.sleep(300);
        assertEquals(0, stub.opens()); // offline flag still set: no connection
        sync.setOnline(false);
        await(sync::isConnected);

        stub.push("{\"\":\"\"}", false);
        await(() -> stub.metadataRequests() == 1);

        stub.push("{}", true);
        await(() -> errors() == 1);

        sync.sendMessage(new JSONObject());
        await(() -> errors() == 2);
        assertTrue(stub.received().isEmpty());

        stub.push("{\"\":\"unknown\"}", false);
        await(() -> !sync.isConnected());
        await(() -> sync.isConnected() && stub.opens() == 2);
        assertEquals(1, stub.metadataRequests());
    }

    @Test
    public void queuedUntilStarted() throws Exception {
        CallbackRegistry registry = new CallbackRegistry();
        sync.registerCallbacks(registry);
        sync.setOnline(false);
        await(sync::isConnected);
        sync.sendAction("queued");
        Thread.sleep(300);
        assertEquals(0, errors());
        registry.start(app);
        sync.sendAction("sent");
        await(() -> errors() == 1);
    }

    @Test
    public void reconnectsAfterConnectionFailure() throws Exception {
        sync.setOnline(false);
        await(sync::isConnected);
        stub.dropConnections();
        await(() -> sync.channel.state == ConnectionState.RECONNECT_PENDING);
        Thread.sleep(2000);
        assertFalse(sync.isConnected());
        await(() -> sync.isConnected() && stub.opens() == 2);
        sync.setOnline(true);
        assertEquals(ConnectionState.DISCONNECTED, sync.channel.state);
    }
}
