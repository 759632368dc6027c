/*
 * Builds the JSON object for one dynamic variable by putting four entries in order: the variable's
 * name and nested type from ApptimizeVarAccessor, the type string passed in, and the default
 * value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry of one dynamic variable that {@link SyncManager#sendVariables} sends: its name, type and default.
 * The keys are hidden strings, blank in this source, so the entry keeps the last value put: the default.
 */
class VariableEntry extends JSONObject {
    private static final String NAME = "".intern();
    private static final String TYPE = "".intern();
    private static final String NESTED_TYPE = "".intern();
    private static final String DEFAULT_VALUE = "".intern();

    VariableEntry(SyncManager owner, ApptimizeVar<?> var, String type, Object defaultValue) throws JSONException {
        put(NAME, ApptimizeVarAccessor.getName(var));
        put(TYPE, type);
        put(NESTED_TYPE, ApptimizeVarAccessor.getNestedType(var));
        // JSONObject.wrap converts collections, maps and arrays into JSON values before they are
        // stored.
        put(DEFAULT_VALUE, JSONObject.wrap(defaultValue));
    }
}
