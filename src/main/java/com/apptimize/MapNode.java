/*
 * Groups a screen's nodes; it stores criteria and children just as ObjectNode does and differs
 * only in how it dispatches to a visitor.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the config tree grouping the nodes of one screen.
 */
class MapNode extends ObjectNode {
    MapNode(List<Criterion> first, List<Criterion> second, List<? extends ConfigNode> children) {
        super(first, second, children);
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Repeated rather than inherited so that the visitor call is resolved with this typed as a
        // MapNode, not an ObjectNode.
        return visitor.accept(this);
    }
}
