package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry of one dynamic variable that {@link SyncManager#sendVariables} sends: its name, type and default.
 */
class VariableEntry extends JSONObject {
    VariableEntry(SyncManager owner, ApptimizeVar<?> var, String type, Object defaultValue) throws JSONException {
        put("name", ApptimizeVarAccessor.getName(var));
        put("type", type);
        put("nestedType", ApptimizeVarAccessor.getNestedType(var));
        put("defaultValue", JSONObject.wrap(defaultValue));
    }
}
