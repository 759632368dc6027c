/*
 * Keeps every declared variable in one shared map keyed by name, in first-registration order; both
 * methods lock on the class, and getAll hands out copies so callers can iterate while others
 * register.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables the app has declared, by name.
 */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar<?>>> variables = new LinkedHashMap<>();

    static synchronized void register(ApptimizeVar<?> var) {
        // Variables that share a name are all kept, in the order they were registered.
        variables.computeIfAbsent(ApptimizeVarAccessor.getName(var), name -> new ArrayList<>()).add(var);
    }

    static synchronized Map<String, List<ApptimizeVar<?>>> getAll() {
        Map<String, List<ApptimizeVar<?>>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<ApptimizeVar<?>>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
