/*
 * A NodeTargeting subtype for a message rule's schedule; fromJson reads its criteria with
 * NodeTargeting's shared readCriteria and wraps them.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schedule criteria of a {@link MessageRule}; read and written as {@link NodeTargeting}.
 */
class ScheduleCriteria extends NodeTargeting {
    ScheduleCriteria(List<Criterion> criteria) {
        super(criteria);
    }

    static ScheduleCriteria fromJson(JSONObject json, Environment environment) throws JSONException {
        return new ScheduleCriteria(readCriteria(json, environment));
    }
}
