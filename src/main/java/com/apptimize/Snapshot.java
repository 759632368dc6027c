/*
 * What a view-tree node passes to its children: the state in force there and a fresh rule path.
 */
package com.apptimize;

import java.util.List;

/**
 * What a node of the view tree hands to its children: the state that applies at it and the
 * rules that lead from the root to it.
 */
public interface Snapshot {
    State getState();

    /** A new list of the rules from the root down to this point. */
    List<RuleInfo> getRulePath();
}
