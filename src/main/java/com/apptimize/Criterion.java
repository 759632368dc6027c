/*
 * Thin wrapper around a RuleCondition: both evaluation and JSON delegate to it.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A targeting criterion: holds when its condition evaluates to true for the request.
 */
class Criterion {
    final RuleCondition condition;

    Criterion(RuleCondition condition) {
        this.condition = condition;
    }

    /** True, false, or null when the condition can't be resolved. */
    Boolean evaluate(Request request) {
        // The condition's Boolean passes through unchanged, null included.
        return condition.evaluate(request);
    }

    JSONObject toJson() {
        return condition.toJson();
    }
}
