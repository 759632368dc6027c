package com.apptimize;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: experiments, variants, configs, message rules; all JSON keys are the blank "". */
@RunWith(RobolectricTestRunner.class)
public class ConfigJ7Test {
    static void refused(JSONObject json) {
        try {
            Experiment.fromJson(json, new Analytics());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
        }
    }

    @Test
    public void experimentValidationRefusesUnderBlankKeys() throws Exception {
        refused(new JSONObject().put("", ""));
        // name and type share the blank key: a non-empty name never equals a blank type, so the
        // control/variant and percentage (> 100.01) checks are never reached
        refused(new JSONObject().put("", "exp"));
        refused(new JSONObject().put("", new JSONArray().put(new JSONObject().put("", 60))));
    }

    @Test
    public void variantsReadAndWrite() throws Exception {
        Variant v = Variant.fromJson(new JSONObject().put("", 7), "");
        assertTrue(v instanceof IntegerValueEvent);
        assertEquals(7.0, v.getPercentage(), 0);
        assertEquals(7, (int) ((IntegerValueEvent) v).getValue());
        assertEquals(7, Variant.toJson(v).get(""));
        ListEvent list = new ListEvent(3, 40.5, List.of(new ValueItem("a"), new ValueItem(2)));
        assertEquals("[\"a\",2]", Variant.toJson(list).get("").toString());
    }

    @Test
    public void experimentConfigRoundTrip() throws Exception {
        ExperimentConfig config = ExperimentConfig.fromJson(new JSONObject().put("", new JSONArray()));
        assertEquals("[]", config.name);
        assertTrue(config.variants.isEmpty());
        assertEquals("[]", config.toJson().get(""));
    }

    @Test
    public void messageRuleParsesWritesAndBuildsRequest() throws Exception {
        MessageRule rule = MessageRule.fromJson(new JSONObject().put("", new JSONArray()), new Analytics());
        assertEquals(0, rule.toJson().getJSONArray("").length());
        EventData request = rule.buildRequest();
        // title and label are both written under the blank key: the label, written last, stays
        assertEquals("[]", request.getRecords().get(0).toJson().get(""));
        try {
            MessageRule.fromJson(new JSONObject(), new Analytics());
            fail("entries are required");
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
        }
    }
}
