/*
 * The instance fields describe one declared variable, while a static map shared by all instances
 * holds the values of the applied config. applyValues replaces that map, and variantValue reads
 * it, both under the class lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * A dynamic variable the app declares: its name, type (and nested type for containers) and
 * default value; it registers itself in {@link VariableRegistry}. The values that the variants of
 * the applied config give variables are kept here by variable name ({@link #applyValues}).
 */
public class ApptimizeVar<T> {
    private static final Map<String, Object> variantValues = new HashMap<String, Object>();

    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        VariableRegistry.register(this);
    }

    /** Takes the variables' values from the keyed entries of the config now applied (key: variable name). */
    static synchronized void applyValues(Map<String, ? extends LeafNode> entries) {
        // The old values are dropped first, so a variable missing from the new config reads null
        // afterwards.
        variantValues.clear();
        for (Map.Entry<String, ? extends LeafNode> entry : entries.entrySet()) {
            // Entries that are not a KeyedLeafNode are skipped and add no value.
            if (entry.getValue() instanceof KeyedLeafNode) {
                variantValues.put(entry.getKey(), ((KeyedLeafNode) entry.getValue()).getValue());
            }
        }
    }

    /** The value the applied variant gives the variable of that name, or null. */
    static synchronized Object variantValue(String name) {
        return variantValues.get(name);
    }
}
