/*
 * Builds RuleInfo property maps for view-path steps. All the overloads reach one four-argument
 * create. same compares two rules by their JSON text.
 */
package com.apptimize;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the rule that describes one step of a view path: what kind of step it is, the class of
 * the view, activity or object, the class it sits in and its position or level.
 */
final class RuleFactory {
    /** The rule's keys: hidden strings, blank in this source. */
    private static final String KIND = "".intern();
    private static final String CLASS = "".intern();
    private static final String OUTER = "".intern();
    private static final String POSITION = "".intern();

    private RuleFactory() {
    }

    static RuleInfo create(String kind, Class<?> target, Class<?> outer) {
        return create(kind, target, outer, null);
    }

    static RuleInfo create(Class<?> target, String kind, Integer position) {
        return create(kind, target, null, position);
    }

    static RuleInfo create(String kind, Class<?> target, Class<?> outer, Integer position) {
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(KIND, kind);
        // Stores the fully qualified class name; a null target throws NullPointerException here.
        map.put(CLASS, target.getName());
        // Optional entries are left out rather than stored as null, so a rule without an outer
        // class has no outer key at all.
        if (outer != null) {
            map.put(OUTER, outer.getName());
        }
        if (position != null) {
            map.put(POSITION, position);
        }
        return new RuleInfo(map);
    }

    /** Whether two rules describe the same step. */
    static boolean same(RuleInfo a, RuleInfo b) {
        // Compares the serialized forms, so properties count as equal when their JSON text
        // matches. Case matters here, unlike in RuleInfo.compare's default.
        return RuleInfo.toJsonArray(Collections.singletonList(a)).toString()
                .equals(RuleInfo.toJsonArray(Collections.singletonList(b)).toString());
    }
}
