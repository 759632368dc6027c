/*
 * Extends Snapshot, so every node also reports a state and a rule path. TreeNodeFactory rebinds
 * existing nodes through bind, rebuilds them through refreshTree, and forwards hooked setter calls
 * to overrideValue.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONObject;

/**
 * A node of the tracked view tree: it evaluates the state its parent hands it, applies the
 * bindings that target its view, and serializes itself and its children.
 */
public interface TreeNode extends Snapshot {
    void refreshTree();

    void bind(Snapshot snapshot, Integer newPosition);

    void freeze();

    void refresh();

    JSONObject toJson();

    void reconcileChildren();

    void collectNodes(Set<Snapshot> accumulator);

    void propagate(boolean exclusive, Set<Snapshot> newNodes);

    void overrideValue(AttributeDescriptor<?, ?, ?> descriptor, Method accessor);

    void applyStartChanges();

    void applyEndChanges();
}
