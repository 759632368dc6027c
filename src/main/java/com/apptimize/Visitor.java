package com.apptimize;

/**
 * Is handed each node of a config tree by kind; true lets the walk go on into the node's children.
 */
interface Visitor {
    boolean accept(ArrayNode node);

    boolean accept(MapNode node);

    boolean accept(ListNode node);

    boolean accept(ActivityEvent node);

    boolean accept(BooleanNode node);

    boolean accept(NullNode node);

    boolean accept(ObjectNode node);

    boolean accept(MessageRule node);
}
