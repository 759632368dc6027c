package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schedule criteria of a {@link MessageRule}; read and written as {@link NodeTargeting}.
 */
class ActionList extends NodeTargeting {
    ActionList(List<Criterion> criteria) {
        super(criteria);
    }

    static ActionList fromJson(JSONObject json, Analytics analytics) throws JSONException {
        return new ActionList(readCriteria(json, analytics));
    }
}
