/*
 * Reads experiments, variants, configs and message rules from JSON and writes them back. The
 * shared start() resets the SDK singleton, runs setup and waits for the tasks it queued;
 * FlagsAndOverridesTest calls it too. The metadata listener is called directly with built JSON,
 * and a refused experiment leaves the provider with no current tree. Because every field uses one
 * key, each value written or read lands on that key, and the asserts follow whichever value comes
 * last.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Experiments, variants, configs, message rules, read by the start; all JSON keys are the blank "". */
@RunWith(RobolectricTestRunner.class)
public class ExperimentConfigTest {
    /**
     * Gives each caller a freshly started Initializer. Setting initializer to null first keeps
     * setup from returning one started by an earlier test.
     */
    static Initializer start() {
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        TaskRunner.runAndWait(() -> { });
        return Apptimize.getInitializer();
    }

    @Test
    public void startReadsMetadataAndRefusesANamelessExperiment() throws Exception {
        DataProvider provider = start().dataProvider;
        // The callback the metadata fetch hands its JSON to; the tests call it directly, passing
        // null as its second argument.
        ResponseListener<JSONObject> metadata = provider.metadataListener();
        // a blank name is refused (logged); name and type share the blank key, so no experiment gets past it
        metadata.onResponse(new JSONObject().put("", new JSONArray().put(new JSONObject().put("", ""))), null);
        // A refused experiment applies nothing, so getCurrent stays null.
        assertNull(provider.getCurrent());
        metadata.onResponse(new JSONObject().put("", new JSONArray()), null);
        // An empty experiment list is accepted and gives a root with no children.
        assertTrue(provider.getCurrent().getChildren().isEmpty());
        // a variant node as the metadata gives it: its list's values under the variable's name, blank here
        provider.applyConfig(new RootNode(List.of(RootNode.variantNode(new ListVariant(7, 50, List.of(new ValueItem(3.5)))))));
        // The variant's list value comes back as a keyed leaf holding 3.5.
        assertEquals(3.5, ((KeyedLeafNode) provider.getEntries(ConfigScope.current()).get("")).getValue());
    }

    @Test
    public void variantsReadAndWrite() throws Exception {
        // A number under the key parses as an IntegerVariant. The same 7 is also read as the
        // percentage, so both asserts see 7.
        Variant v = Variant.fromJson(new JSONObject().put("", 7), "");
        assertTrue(v instanceof IntegerVariant);
        assertEquals(7.0, v.getPercentage(), 0);
        assertEquals(7, (int) ((IntegerVariant) v).getValue());
        assertEquals(7, Variant.toJson(v).get(""));
        ListVariant list = new ListVariant(3, 40.5, List.of(new ValueItem("a"), new ValueItem(2)));
        // A list variant writes its items as a JSON array, keeping the string and the number
        // apart.
        assertEquals("[\"a\",2]", Variant.toJson(list).get("").toString());
    }

    @Test
    public void experimentConfigRoundTrip() throws Exception {
        ExperimentConfig config = ExperimentConfig.fromJson(new JSONObject().put("", new JSONArray()));
        // The name field takes the array's string form, "[]".
        assertEquals("[]", config.name);
        assertTrue(config.variants.isEmpty());
        assertEquals("[]", config.toJson().get(""));
    }

    @Test
    public void messageRuleParsesWritesAndBuildsRequest() throws Exception {
        MessageRule rule = MessageRule.fromJson(new JSONObject().put("", new JSONArray()), new Environment());
        // The parsed rule writes back an empty array.
        assertEquals(0, rule.toJson().getJSONArray("").length());
        EventData request = rule.buildRequest();
        // title and label are both written under the blank key: the label, written last, stays
        assertEquals("[]", request.getRecords().get(0).toJson().get(""));
        try {
            MessageRule.fromJson(new JSONObject(), new Environment());
            fail("entries are required");
        } catch (Exception e) {
            // A missing entries field is refused with ConfigException rather than a JSONException.
            assertTrue(e instanceof ConfigException);
        }
    }
}
