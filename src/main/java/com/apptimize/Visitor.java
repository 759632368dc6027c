/*
 * One overload per node kind, so each node's accept method reaches the overload matching its own
 * type by passing itself.
 */
package com.apptimize;

/**
 * Is handed each node of a config tree by kind; true lets the walk go on into the node's children.
 */
interface Visitor {
    boolean accept(RootNode node);

    boolean accept(MapNode node);

    boolean accept(ListNode node);

    boolean accept(VariantRangeNode node);

    boolean accept(VariantNode node);

    boolean accept(LeafNode node);

    boolean accept(ObjectNode node);

    boolean accept(MessageRule node);
}
