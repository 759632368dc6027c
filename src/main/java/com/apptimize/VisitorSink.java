/*
 * Keeps visitors and stacks in the order added and walks a node tree recursively with them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a config tree with the visitors and position stacks added to it. On each node the stacks
 * push first, then every visitor is handed the node; the children are walked only when all of them
 * accept it, and the stacks pop on the way out. The walk is true when every node was accepted.
 */
class VisitorSink {
    private final List<Visitor> visitors = new ArrayList<Visitor>();
    private final List<TypedStack<?, ?>> stacks = new ArrayList<TypedStack<?, ?>>();

    void add(Visitor visitor) {
        visitors.add(visitor);
    }

    void add(TypedStack<?, ?> stack) {
        stacks.add(stack);
    }

    boolean walk(ConfigNode node) {
        for (TypedStack<?, ?> stack : stacks) {
            stack.pushIfMatches(node);
        }
        boolean accepted = true;
        for (Visitor visitor : visitors) {
            // A RootNode is offered through acceptSelf rather than accept; every other kind goes
            // through accept.
            boolean result = node instanceof RootNode ? ((RootNode) node).acceptSelf(visitor) : node.accept(visitor);
            // result is computed before the &&, so every visitor is handed the node even after
            // another has rejected it.
            accepted = result && accepted;
        }
        if (accepted) {
            for (ConfigNode child : node.getChildren()) {
                // A rejected child stops its remaining siblings; that child's walk has already
                // popped its own stacks before returning.
                if (!walk(child)) {
                    accepted = false;
                    break;
                }
            }
        }
        for (TypedStack<?, ?> stack : stacks) {
            stack.popIfMatches(node);
        }
        return accepted;
    }
}
