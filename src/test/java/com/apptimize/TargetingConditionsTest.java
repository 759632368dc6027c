/*
 * Tests RuleCondition and its use in config, with conditions built by ConfigRulesTest's cond and
 * single helpers and checked against one Request. Evaluation has three outcomes: true, false, or
 * null for unknown when an attribute, operator or fetched response is missing. filterMatching
 * keeps only the true conditions, while excludeMatching keeps the false and unknown ones alike.
 * The start test applies a config through DataProvider and expects entries only from variants
 * whose criteria are true.
 */
package com.apptimize;

import static com.apptimize.FlagsAndOverridesTest.variant;
import static com.apptimize.ConfigRulesTest.*;
import static org.junit.Assert.*;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conditions gating the start's config; parsed, evaluated over lists, written; URL templates. */
@RunWith(RobolectricTestRunner.class)
public class TargetingConditionsTest {
    /**
     * Every test evaluates against this request, whose only attribute is age with value 30.
     */
    final Request req = request(new HashMap<String, Object>(Map.of("age", 30)));

    @Test
    public void startEnrollsOnlyTheVariantsWhoseConditionsHold() throws Exception {
        DataProvider provider = ExperimentConfigTest.start().dataProvider;
        // the app key is there; the app never set the "age" attribute: unknown, so variant 2 is off
        provider.applyConfig(new RootNode(List.of(
                variant(1, List.of(new Criterion(cond(ValueType.PROVIDER, null, Operator.IS_NOT_NULL, "getAppKey"))),
                        new KeyedNode("on")),
                variant(2, List.of(new Criterion(single("age", Operator.GREATER_THAN, 18))), new KeyedNode("off")))));
        // Only variant 1's "on" is present, so variant 2's unknown result counts as not enrolled
        // rather than as a match.
        assertEquals(Set.of("on"), provider.getEntries(ConfigScope.current()).keySet());
    }

    @Test
    public void fromJsonUnderBlankKeys() throws Exception {
        // every source's key is "": a value there names tag, identity and experiment at once
        try {
            // A JSON object holding nothing but the operator name is rejected with JSONException;
            // fail() catches the case where it returned.
            RuleCondition.fromJson(new JSONObject().put("", "EQUALS"), new Environment());
            fail();
        } catch (JSONException expected) {
        }
        // An empty object still parses: the condition evaluates to null and writes its operator
        // back as UNRECOGNIZED.
        RuleCondition none = RuleCondition.fromJson(new JSONObject(), new Environment());
        assertNull("no operator: invalid, unknown", none.evaluate(req));
        assertEquals("UNRECOGNIZED", none.toJson().get(""));
    }

    @Test
    public void filterExcludeWriteAndKeys() throws Exception {
        RuleCondition yes = single("age", Operator.EQUALS, 30), no = single("age", Operator.EQUALS, 2),
                unknown = single("none", Operator.EQUALS, 2);
        List<RuleCondition> all = List.of(yes, no, unknown);
        // yes is true (30 equals 30), no is false, and unknown is null because req has no "none"
        // attribute; excludeMatching therefore returns the last two.
        assertEquals(Set.of(yes), RuleCondition.filterMatching(all, req));
        assertEquals(Set.of(no, unknown), RuleCondition.excludeMatching(all, req));
        // The compound condition is not written, so the array holds one entry, for yes, carrying
        // the user's value 30.
        JSONArray written = RuleCondition.toJsonArrayFor(List.of(yes, cond(ValueType.COMPOUND, null, Operator.ALL, all)), req);
        assertEquals(1, written.length());
        assertEquals(30, written.getJSONObject(0).get(""));
        // a condition with no source is written without the user's value
        assertEquals(1, RuleCondition.toJsonArrayFor(List.of(cond(ValueType.SINGLE, null, Operator.EQUALS, 2)), req).length());
        // A condition on a plain attribute needs no keys fetched, so its required set is empty.
        assertEquals(Set.of(), yes.getRequiredKeys(req));
    }

    @Test
    public void queryParamsAndUrlTemplates() throws Exception {
        // A condition whose source is the query parameter "p".
        RuleCondition q = cond(ValueType.SINGLE, new QueryParamCondition("p"), Operator.EQUALS, "ok");
        try {
            // With no URL template for the key, getRequiredKeys throws; catching Exception and
            // then checking the type reports any other exception as a failed assertion.
            q.getRequiredKeys(req);
            fail("no URL template for the key");
        } catch (Exception expected) {
            assertTrue(expected instanceof ConfigException);
        }
        try {
            // the placeholder pattern is blank: it matches with no group to read
            RuleCondition.buildUrl("http://127.0.0.1/x", Map.of(), 80);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // With no response fetched for p, the result is unknown rather than false.
        assertNull("no responses: unknown", q.evaluate(req));
    }
}
