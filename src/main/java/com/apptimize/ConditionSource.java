/*
 * Base for targeting sources that pull one value out of a Request. Subclasses override lookup,
 * while evaluate caches its result for the last request seen, so repeated checks against one
 * request look it up only once. The cached value is kept until a different request arrives or
 * clear is called.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a targeting condition takes the user's value from: a named tag, identity property, event,
 * experiment or query parameter of a {@link Request}. The value looked up is kept for the request
 * it came from until {@link #clear()}.
 */
abstract class ConditionSource {
    final String name;
    private Request resolvedFor;
    private Object resolved;

    ConditionSource(String name) {
        this.name = name;
    }

    /** Looks the value up in the request, by default the user attribute of the source's name; null when none. */
    Object lookup(Request request) {
        return request.getUserAttributes().get(name);
    }

    public Object evaluate(Request request) {
        // The comparison is by identity: a new Request object always triggers a lookup, even when
        // it equals the last one.
        if (resolvedFor != request) {
            // A null result is cached too, so a missing value is also looked up only once per
            // request.
            resolved = lookup(request);
            resolvedFor = request;
        }
        return resolved;
    }

    /** Whether the value is the app's version, so that strings compare as versions. */
    public boolean isAppVersion(Request request) {
        Object value = evaluate(request);
        // For example, a value "1.2" with app version "1.2" gives true; a null value always gives
        // false.
        return value != null && value.equals(request.getAppVersion());
    }

    /** Writes the source's name; its key is a hidden string, blank in this source. */
    public void writeTo(JSONObject obj) throws JSONException {
        if (name != null) {
            obj.put("", name);
        }
    }

    public void clear() {
        // Drops the cached request and value, so the next evaluate looks the value up again.
        resolvedFor = null;
        resolved = null;
    }
}
