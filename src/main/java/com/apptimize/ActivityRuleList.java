/*
 * The list holds the given rule as its first element from the start; in every other way it is a
 * plain ArrayList.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The rules of one tracked activity, popup or object, starting with the rule that describes it.
 */
final class ActivityRuleList extends ArrayList<RuleInfo> {
    ActivityRuleList(ViewTreeTracker tracker, RuleInfo rule) {
        add(rule);
    }
}
