/*
 * Copies its two criteria lists and its children into read-only lists when built, and lets a
 * visitor act on it through accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the config tree holding child nodes and the criteria lists that targeting reads; the
 * plain container kind, and the base of the other node kinds.
 */
class ObjectNode implements ConfigNode, ListProvider {
    private final List<Criterion> first;
    private final List<Criterion> second;
    private final List<ConfigNode> children;

    ObjectNode(List<Criterion> first, List<Criterion> second, List<? extends ConfigNode> children) {
        // Copies are taken so that later changes to the caller's lists do not reach the node; a
        // null list throws NullPointerException.
        this.first = Collections.unmodifiableList(new ArrayList<Criterion>(first));
        this.second = Collections.unmodifiableList(new ArrayList<Criterion>(second));
        this.children = Collections.unmodifiableList(new ArrayList<ConfigNode>(children));
    }

    @Override
    public boolean accept(Visitor visitor) {
        // MapNode repeats this method so that the visitor receives it typed as a MapNode.
        return visitor.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return children;
    }

    @Override
    public List<Criterion> getFirstList() {
        return first;
    }

    @Override
    public List<Criterion> getSecondList() {
        return second;
    }
}
