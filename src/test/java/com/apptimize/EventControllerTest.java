/*
 * Tests ApptimizeController, which builds events, stamps each with a time and a user name, and
 * routes them by delivery mode. Depending on the mode an event is uploaded at once, stored and
 * uploaded, stored for later or held in memory. Each rule test builds a controller over a
 * RecordingStore, a fresh Environment and a connection factory that points at a ResultsStub, so
 * stored, removed and server.uploads show each effect. Work runs on TaskRunner's worker and the
 * controller's uploadExecutor. The helpers wait on these before asserting: drainUploads for
 * uploads, onWorker for read-back calls and awaitTrue for polling.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.apptimize.stubs.ResultsStub;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller builds, stamps and hands on events by delivery mode. The first test records the app's
 * events through the start's controller, whose database stops at its blank name (see EventStoreTest); the rule tests use
 * the recording store (RecordingStore) to see what the delegate writes. Every JSON key of the payloads is a blank
 * hidden string, so each field is written under "" and the last write wins.
 */
@RunWith(RobolectricTestRunner.class)
public class EventControllerTest {
    private final RecordingStore store = new RecordingStore();
    private final List<EventBase> stored = store.stored;
    private final List<JSONObject> removed = store.removed;
    private ResultsStub server;
    private ApptimizeController controller;

    @Before
    public void setUp() throws Exception {
        server = new ResultsStub();
        // "install-1" is the install id, and events fall back to it as their name when there is no
        // customer user.
        controller = ApptimizeController.create(store, new Environment(),
            () -> (HttpURLConnection) server.url().openConnection(), "install-1");
    }

    @After
    public void tearDown() {
        // The stub server is closed after every test, including failed ones.
        server.close();
    }

    @Test
    public void appEventsFromTheStartReachTheResultsServer() throws Exception {
        Apptimize.initializer = null;
        // The results server address in the options points the start's uploads at the stub.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key",
            new ApptimizeOptions().setResultsServerUrl(server.url().toString()));
        TaskRunner.runAndWait(() -> { });
        ApptimizeController started = Apptimize.getInitializer().controller;
        Robolectric.buildActivity(Activity.class).setup(); // the app comes to the foreground: the session starts
        TaskRunner.runAndWait(() -> { });
        // The answer applies to the uploads that follow, until it is changed.
        server.answer(500); // the server refuses the first event: the code keeps it rather than lose it
        Apptimize.recordEvent("tap", Map.of("k", 1));
        awaitTrue(() -> server.uploads().size() == 1);
        // Once the upload executor has drained, the refused event is held in pendingBuffer.
        drainUploads(started);
        assertEquals(1, started.pendingBuffer.size());
        server.answer(200);
        Apptimize.recordEvent("buy", null); // DIRECT: uploaded at once to the address the options gave
        awaitTrue(() -> server.uploads().size() == 2);
        assertEquals("every field sits under the blank key, stripped before upload", "[{}]", server.uploads().get(1));
        // the database's blank name stops the read-back (and the held event's write to the store)
        assertThrows(StringIndexOutOfBoundsException.class, () -> TaskRunner.runAndWait(started::countPendingEvents));
        assertThrows(StringIndexOutOfBoundsException.class, () -> TaskRunner.runAndWait(started::loadPendingEvents));
        // The same call made off the worker throws IllegalStateException instead.
        assertThrows("read-back runs on the worker only", IllegalStateException.class, started::countPendingEvents);
    }

    @Test
    public void eachEnqueueBuildsItsPayloadStampedAndReadsBack() throws Exception {
        // Taken before any enqueue, so every timestamp can be checked to lie between this and now.
        long before = System.currentTimeMillis();
        controller.enqueueEvent("open", PrefixKind.CUSTOM, Map.of("k", 1));
        controller.enqueueSample(new LongTriple(4, 5, 6));
        controller.enqueueBatch(2, Set.of(1L), List.of(new LongTriple(1, 2, 3)));
        controller.enqueueUpdates(Set.of(2L), List.of(new LongTriple(1, 2, 3)));
        controller.sendAll();
        controller.enqueueCustomEvent("tap", Map.of());
        TaskRunner.runAndWait(() -> { });
        drainUploads(controller);
        List<PayloadType> types = new ArrayList<>();
        for (EventBase event : stored) {
            types.add(event.type);
            assertEquals("no customer user: the install id", "install-1", event.name);
            assertTrue(event.timestamp >= before && event.timestamp <= System.currentTimeMillis());
        }
        assertEquals(List.of(PayloadType.CONTEXT, PayloadType.REQUEST, PayloadType.SAMPLE, PayloadType.SET, PayloadType.EMPTY), types);
        // DIRECT before start(): kept in memory, counted, and written to the store when read back
        assertEquals(6, (int) onWorker(controller::countPendingEvents));
        assertEquals(6, onWorker(controller::loadPendingEvents).size());
        assertEquals(PayloadType.PARAMETER, stored.get(5).type);
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void deliveryModes() throws Exception {
        // start() lets DIRECT and IMMEDIATE events upload. The empty task waits for its work on
        // the worker.
        controller.start();
        TaskRunner.runAndWait(() -> { });
        controller.sendHeartbeat();
        awaitTrue(() -> server.uploads().size() == 1);
        assertTrue("DIRECT is uploaded, not stored", stored.isEmpty());
        // all fields sit under the blank key, which stripKeyFromAll removes before upload
        assertEquals("[{}]", server.uploads().get(0));

        // IMMEDIATE is stored, uploaded and then removed from the store once the upload succeeds.
        controller.dispatch(CountEvent.create().setValue(3), DeliveryMode.IMMEDIATE);
        awaitTrue(() -> removed.size() == 1);
        assertEquals(1, stored.size());
        assertEquals(2, server.uploads().size());

        controller.dispatch(CountEvent.create().setValue(4), DeliveryMode.BATCHED);
        controller.dispatch(CountEvent.create().setValue(5), DeliveryMode.DEFERRED);
        TaskRunner.runAndWait(() -> { });
        assertEquals(2, stored.size());
        // BATCHED and DEFERRED are not uploaded. The pending count of 3 includes more than the
        // store's two writes.
        assertEquals(3, (int) onWorker(controller::countPendingEvents));
        assertEquals(2, server.uploads().size());

        // With 500 answered, flushAll's upload is refused, and the store keeps what it holds.
        server.answer(500);
        controller.flushAll();
        awaitTrue(() -> server.uploads().size() == 3);
        TaskRunner.runAndWait(() -> { });
        assertEquals("a refused upload removes nothing", 1, removed.size());

        controller.pause();
        controller.flushAll();
        TaskRunner.runAndWait(() -> { });
        assertEquals("no upload after pause()", 4, server.uploads().size());
    }

    @Test
    public void whitelistAndStoppedDelegateDropEvents() throws Exception {
        // Only USER ids pass, so "a" (CUSTOM) is dropped and "b" is stored.
        controller.enqueueIds(Set.of(PrefixKind.USER));
        controller.enqueueEvent("a", PrefixKind.CUSTOM, Map.of());
        controller.enqueueEvent("b", PrefixKind.USER, Map.of());
        TaskRunner.runAndWait(() -> { });
        assertEquals(1, stored.size());
        // After stop(), neither the USER event "c" nor the heartbeat adds anything, so only "b"
        // stays pending.
        controller.stop();
        controller.enqueueEvent("c", PrefixKind.USER, Map.of());
        controller.sendHeartbeat();
        TaskRunner.runAndWait(() -> { });
        drainUploads(controller);
        assertEquals(1, (int) onWorker(controller::countPendingEvents));
    }

    @Test
    public void samplesWithMinusOneAreLeftOut() throws Exception {
        List<LongTriple> samples = List.of(new LongTriple(1, 2, 3), new LongTriple(1, -1, 3), new LongTriple(1, 2, -1));
        // Samples with -1 in the second or third slot are dropped. Of (1,2,3), the last value
        // written under the blank key is 3.
        JSONArray kept = SampleEvent.create().setLimit(9).setSampleIds(Set.of(5L)).setSamples(samples).toEvent().toFullJson().getJSONArray("");
        assertEquals(1, kept.length());
        assertEquals(3, kept.getJSONObject(0).getLong(""));
        // none kept: nothing is written over the ids under the blank key
        JSONObject set = SetPayload.create().setIds(Set.of(5L)).setSamples(samples.subList(1, 3)).toEvent().toFullJson();
        assertEquals(5, set.getJSONArray("").getLong(0));
        // The session sample has a -1 and is left out, so the duration 7 is the last write. A
        // valid session is written after it, as an object whose last field is 3.
        assertEquals(7, RequestPayload.create().setDuration(7).setSession(samples.get(2)).toEvent().toFullJson().getLong(""));
        assertEquals(3, RequestPayload.create().setDuration(7).setSession(samples.get(0)).toEvent().toFullJson().getJSONObject("").getLong(""));
    }

    @Test
    public void readersWorkOnWhatTheEventsWrite() throws Exception {
        // blank keys: readTimestamp reads the last value written under "", the timing's end time
        JSONObject timing = TimingPayload.create().setStartTime3(5).setEndTime3(9).setUtcTime(100).toEvent().toFullJson();
        assertEquals(9, EventBase.readTimestamp(timing));
        // The event's timestamp is taken from the UTC time, 100.
        assertEquals(100, TimingPayload.create().setUtcTime(100).toEvent().timestamp);
        assertEquals("L", EventBase.readName(LabelEvent.create().setLabel("L").toEvent().toFullJson()));
        // A blank name reads back as null.
        assertEquals(null, EventBase.readName(IdentifierPayload.create().setName("").toEvent().toFullJson()));
        ContextEvent context = ContextEvent.create().setName("n").setKind(PrefixKind.USER).setProperties(Map.of("a", 1)).toEvent();
        assertEquals(Map.of("a", 1), EventBase.readProperties(context.toFullJson()));
        assertEquals("user", context.toSummaryJson().getString(""));
        List<JSONObject> all = new ArrayList<>(List.of(timing, context.toFullJson()));
        EventBase.stripKeyFromAll(all);
        // Every field sits under "", so removing that key empties both objects.
        assertEquals(0, all.get(0).length() + all.get(1).length());
    }

    private static void drainUploads(ApptimizeController controller) throws InterruptedException {
        // The countdown is queued behind earlier upload tasks, and the wait gives up after 5
        // seconds.
        CountDownLatch done = new CountDownLatch(1);
        controller.uploadExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static <T> T onWorker(java.util.concurrent.Callable<T> call) {
        // A lambda cannot assign a local, so a one-element array carries the result out of the
        // worker task.
        Object[] result = new Object[1];
        TaskRunner.runAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                // Checked exceptions from the call are wrapped, because the Runnable passed to
                // runAndWait cannot throw them.
                throw new RuntimeException(e);
            }
        });
        return (T) result[0];
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds). The final assertion fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
