/*
 * A config node that passes its two criteria lists and its children to ObjectNode; accept sends
 * visitors to the ListNode overload.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the config tree holding a list of nodes.
 */
class ListNode extends ObjectNode {
    ListNode(List<Criterion> first, List<Criterion> second, List<? extends ConfigNode> children) {
        super(first, second, children);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }
}
