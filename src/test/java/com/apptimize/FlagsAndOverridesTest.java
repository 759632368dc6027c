/*
 * Tests how an applied config turns into flags on the started SDK, and how overrides narrow it to
 * forced variants. Its other tests cover the flag proxy's mismatch reports, the refresher's order
 * of handler then report, and OverrideStore's parse, refresh and add rules. Config trees are built
 * from nodes with the variant helper and handed straight to applyConfig. The sequence number
 * counts those applies. The first test stops the config manager at the end so its work does not
 * carry over.
 */
package com.apptimize;

import static com.apptimize.ConfigRulesTest.*;
import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's flags and overrides over an applied config; refresh/report; override rules. */
@RunWith(RobolectricTestRunner.class)
public class FlagsAndOverridesTest {
    /**
     * Every variant built here has percentage 50 and value 1, an empty second criteria list, and
     * the given children.
     */
    static VariantNode variant(long id, List<Criterion> first, ConfigNode... children) {
        return new VariantNode(new IntegerVariant(id, 50, 1), first, List.of(), List.of(children));
    }

    @Test
    public void appliedConfigSetsFlagsAndTheStartsOverridesForceVariants() throws Exception {
        Initializer init = ExperimentConfigTest.start();
        DataProvider provider = init.dataProvider;
        RootNode tree = new RootNode(List.of(variant(1, List.of(), new KeyedNode("color")),
                variant(2, List.of(), new KeyedNode("speed"))));
        // Each variant's keyed child name becomes a flag under the app key "key".
        provider.applyConfig(tree);
        // the proxy's method name is a blank hidden string: setFlag stores, then its throw is logged
        assertEquals(Map.of("key", Set.of("color", "speed")), init.configManager.getFlags());
        assertTrue(provider.overrides.addOverride(2, 0, 5));
        // addOverride returns true only the first time for variant 2; the later call with 6 is
        // refused and leaves 5 in place.
        assertFalse("an override is added once", provider.overrides.addOverride(2, 0, 6));
        // Re-applying the same tree now honours the override, so only variant 2's key "speed"
        // stays.
        provider.applyConfig(tree);
        assertEquals("overridden: only the forced variant", Map.of("key", Set.of("speed")), init.configManager.getFlags());
        assertEquals(Set.of("speed"), provider.getEntries(ConfigScope.current()).keySet());
        // Two applyConfig calls give a sequence number of 2.
        assertEquals(2, provider.getSequenceNumber());
        init.configManager.stop();
    }

    @Test
    public void proxyHandsOnChangesAndReportsMismatch() throws Exception {
        Environment env = new Environment();
        List<Object> mismatches = new ArrayList<>();
        env.getEventRouter().subscribe(EventType.VALUE_MISMATCH, mismatches::add);
        List<Object> target = new ArrayList<>();
        // The proxy exposes the list's add method under the name "m".
        FlagProxy proxy = new ProxyFactory(target).withMethod("m", List.class.getMethod("add", Object.class)).create(env);
        proxy.invoke("m", 1L, "x");
        // A second invoke with the same id 1L is not handed on, so the target keeps only "x".
        proxy.invoke("m", 1L, "y");
        assertEquals(List.of("x"), target);
        // Checksum 1L matches what was applied and reports nothing; 2L does not, so one
        // VALUE_MISMATCH event carries 2L.
        proxy.reportChecksum(1L);
        proxy.reportChecksum(2L);
        assertEquals(List.of(2L), mismatches);
    }

    @Test
    public void refresherRunsHandlersThenReportUntilStopped() throws Exception {
        CountDownLatch reported = new CountDownLatch(1);
        List<String> order = new CopyOnWriteArrayList<>();
        // The dispatcher's report records its turn and releases the latch, which lets the test
        // know one cycle has finished.
        Refresher refresher = new Refresher(new ReflectiveDispatcher(null, Map.of()) {
            public void report() { order.add("report"); reported.countDown(); }
        }, null, new Environment());
        refresher.register(Refresher.KEY, () -> order.add("handler"));
        refresher.start();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        // Stops the refresher before comparing, so exactly one handler run and one report are
        // expected, in that order.
        refresher.stop();
        assertEquals(List.of("handler", "report"), order);
    }

    @Test
    public void overridesParseRefreshAndAdd() throws Exception {
        OverrideStore store = OverrideStore.fromJson(new JSONObject().put("", new JSONObject().put("5", 7)));
        assertEquals(Map.of(5L, 7L), store.getValues());
        assertEquals(7L, store.toJson().getJSONObject("").getLong("5"));
        // Refreshing with ids 5 and 6 adds 6 with the default -1 and returns true because
        // something changed. getOverrides then leaves out the -1 entry.
        assertTrue(store.refreshValues(Set.of(5L, 6L), -1));
        assertEquals(Map.of(5L, 7L, 6L, -1L), store.getValues());
        assertEquals(Map.of(5L, 7L), store.getOverrides());
        // The same set again changes nothing and returns false. A set without 5 drops 5 and
        // returns true.
        assertFalse(store.refreshValues(Set.of(5L, 6L), -1));
        assertTrue(store.refreshValues(Set.of(6L), -1));
        // Adding 3 for 6 replaces the -1 default and returns true. A second add returns false, so
        // the overrides become {6=3}.
        assertTrue(store.addOverride(6L, 0, 3L));
        assertFalse(store.addOverride(6L, 0, 4L));
        assertEquals(Map.of(6L, 3L), store.getOverrides());
        try {
            // A key that is not a number cannot be read as a variant id, so fromJson throws
            // JSONException.
            OverrideStore.fromJson(new JSONObject().put("", new JSONObject().put("x", 1)));
            fail();
        } catch (JSONException expected) {
        }
    }
}
