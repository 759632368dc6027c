/*
 * Checks how RuleCondition evaluates a Request and gets true, false or null, where null means
 * unknown. The cond helper reaches the condition's non-public constructor by reflection and gives
 * each condition its own Environment. The single helper wraps one attribute name in a TagSource.
 * Every test evaluates against the shared req, whose attribute map holds one value of each kind
 * the conditions read: a number, strings, a boolean, a set and a list of maps.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of targeting conditions, built from values: the JSON keys are blank hidden strings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    static RuleCondition cond(ValueType t, ConditionSource s, Operator o, Object v) throws Exception {
        // The parameter types must match the declared constructor exactly, or
        // getDeclaredConstructor throws NoSuchMethodException.
        Constructor<RuleCondition> c = RuleCondition.class.getDeclaredConstructor(
                ValueType.class, ConditionSource.class, Operator.class, Object.class, Environment.class);
        // The constructor is not public, so newInstance would throw IllegalAccessException without
        // this.
        c.setAccessible(true);
        return c.newInstance(t, s, o, v, new Environment());
    }

    static RuleCondition single(String attr, Operator o, Object v) throws Exception {
        return cond(ValueType.SINGLE, new TagSource(attr), o, v);
    }

    static Request request(Map<String, Object> attrs) {
        // The fixed arguments are what the provider test reads back: getAppKey must give a value
        // and getUserId must give null.
        return new Request("key", "dev", null, "1.2", attrs, 1, 0, 80);
    }

    /**
     * Map.of cannot hold nulls and cannot be changed, so the values are copied into a HashMap that
     * can be.
     */
    final Request req = request(new HashMap<String, Object>(Map.of("age", 30, "name", "Abc",
            "ver", "1.2", "on", true, "tags", Set.of("y"), "maps", List.of(Map.of("k", "V", "o", 1)))));

    @Test
    public void numbersCompareWithEpsilonAndParseStrings() throws Exception {
        // 30 > 18 holds. In the next line the operand "18" is a string, parsed as a number, so 30
        // < 18 gives false rather than unknown.
        assertTrue(single("age", Operator.GREATER_THAN, 18).evaluate(req));
        assertFalse(single("age", Operator.LESS_THAN, "18").evaluate(req));
        // 30.000000001 differs from the attribute 30 by 1e-9, inside the tolerance the test's name
        // refers to, so EQUALS holds.
        assertTrue(single("age", Operator.EQUALS, 30.000000001).evaluate(req));
        // An attribute absent from the map gives null, not false, and the compound test builds on
        // that.
        assertNull("missing attribute is unknown", single("none", Operator.EQUALS, 1).evaluate(req));
    }

    @Test
    public void stringsIgnoreCaseAndRegex() throws Exception {
        // "aBC" equals "Abc" only because case is ignored. For the same reason NOT_EQUALS "abc"
        // gives false on the next line.
        assertTrue(single("name", Operator.EQUALS, "aBC").evaluate(req));
        assertFalse(single("name", Operator.NOT_EQUALS, "abc").evaluate(req));
        // "a.c" can match "Abc" only if the match also ignores case. "x+" finds no x, so its
        // negation holds.
        assertTrue(single("name", Operator.MATCHES_REGEX, "a.c").evaluate(req));
        assertTrue(single("name", Operator.NOT_MATCHES_REGEX, "x+").evaluate(req));
        // "(" is not a valid pattern, and the result is unknown rather than an exception.
        assertNull("bad regex", single("name", Operator.MATCHES_REGEX, "(").evaluate(req));
    }

    @Test
    public void versionsNeedTheBlankHiddenPattern() throws Exception {
        // the app's version compares as a version; the pattern is blank, so no number is read
        assertNull(single("ver", Operator.GREATER_THAN, "1.1").evaluate(req));
        // The static comparer is called directly; fail() is reached only if it returns instead of
        // throwing NumberFormatException.
        try {
            RuleCondition.compareVersions("1.2", "1.10");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void booleansMatchTheBlankTrueWord() throws Exception {
        // the true/false words are blank: "" reads as true, anything else is unknown
        assertTrue(single("on", Operator.EQUALS, "").evaluate(req));
        // "yes" is not the true word, so the value cannot be read and the result is unknown.
        assertNull(single("on", Operator.EQUALS, "yes").evaluate(req));
        // IS_TRUE takes no operand, so the value passed is null.
        assertTrue(single("on", Operator.IS_TRUE, null).evaluate(req));
    }

    @Test
    public void compoundsPropagateUnknowns() throws Exception {
        // t is true (age 30), f is false (age 1) and u is unknown because the attribute "none" is
        // missing.
        RuleCondition t = single("age", Operator.EQUALS, 30), f = single("age", Operator.EQUALS, 1),
                u = single("none", Operator.EQUALS, 1);
        // ALL over true and unknown is unknown. Over unknown and false it is false, whatever the
        // order of the children.
        assertNull(cond(ValueType.COMPOUND, null, Operator.ALL, Arrays.asList(t, u)).evaluate(req));
        assertFalse(cond(ValueType.COMPOUND, null, Operator.ALL, Arrays.asList(u, f)).evaluate(req));
        // ANY is true as soon as one child is true, even when another is unknown.
        assertTrue(cond(ValueType.COMPOUND, null, Operator.ANY, Arrays.asList(u, t)).evaluate(req));
        // A null child counts as unknown. Arrays.asList is used because List.of rejects null
        // elements.
        assertNull(cond(ValueType.COMPOUND, null, Operator.ANY, Arrays.asList(null, f)).evaluate(req));
        // NOT inverts one child and keeps unknown as unknown. Given two children it gives unknown.
        assertFalse(cond(ValueType.COMPOUND, null, Operator.NOT, List.of(t)).evaluate(req));
        assertNull(cond(ValueType.COMPOUND, null, Operator.NOT, List.of(u)).evaluate(req));
        assertNull(cond(ValueType.COMPOUND, null, Operator.NOT, List.of(t, f)).evaluate(req));
        // RESOLVED is false for an unknown child, and UNRESOLVED is true for a null one.
        assertFalse(cond(ValueType.COMPOUND, null, Operator.RESOLVED, List.of(u)).evaluate(req));
        assertTrue(cond(ValueType.COMPOUND, null, Operator.UNRESOLVED, Arrays.asList((RuleCondition) null)).evaluate(req));
    }

    @Test
    public void listSetAndMapMembership() throws Exception {
        // "ABC" matches "Abc" ignoring case, so the name is in the list.
        assertTrue(cond(ValueType.LIST, new TagSource("name"), Operator.IN_LIST, List.of("x", "ABC")).evaluate(req));
        // Age 30 matches neither "31" nor 5, so NOT_IN_LIST holds across mixed element types.
        assertTrue(cond(ValueType.LIST, new TagSource("age"), Operator.NOT_IN_LIST, List.of("31", 5)).evaluate(req));
        // 1 does not match and the null entry leaves the answer unknown.
        assertNull(cond(ValueType.LIST, new TagSource("age"), Operator.IN_LIST, Arrays.asList(1, null)).evaluate(req));
        // {"y"} shares "y" with {"x","y"}, while {"z"} shares nothing.
        assertTrue(cond(ValueType.SET, new TagSource("tags"), Operator.INTERSECTS, Set.of("x", "y")).evaluate(req));
        assertFalse(cond(ValueType.SET, new TagSource("tags"), Operator.INTERSECTS, Set.of("z")).evaluate(req));
        // The list's only map {"k":"V","o":1} matches {"k":"v"}: the case of the value is ignored
        // and its extra key "o" does not count against it. "w" does not match.
        assertTrue(cond(ValueType.MAP, new TagSource("maps"), Operator.COMPARE_MAP, Map.of("k", "v")).evaluate(req));
        assertFalse(cond(ValueType.MAP, new TagSource("maps"), Operator.COMPARE_MAP, Map.of("k", "w")).evaluate(req));
    }

    @Test
    public void providerReadsTheRequestGetters() throws Exception {
        // For PROVIDER the value names a Request getter, and getUserId gives null here.
        assertTrue(cond(ValueType.PROVIDER, null, Operator.IS_NULL, "getUserId").evaluate(req));
        assertTrue(cond(ValueType.PROVIDER, null, Operator.IS_NOT_NULL, "getAppKey").evaluate(req));
        // "nope" names no getter, so EXISTS is false.
        assertFalse(cond(ValueType.PROVIDER, null, Operator.EXISTS, "nope").evaluate(req));
        assertTrue(cond(ValueType.PROVIDER, null, Operator.IS_OPERATOR, "ANY").evaluate(req));
        assertTrue(cond(ValueType.PROVIDER, null, Operator.NOT_EXISTS, null).evaluate(req));
    }
}
