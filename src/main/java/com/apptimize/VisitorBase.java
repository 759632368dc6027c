/*
 * Visitor adapter that sends each of the eight accept overloads to one abstract visit(ConfigNode)
 * and returns its boolean. A subclass therefore handles every node kind in a single method and can
 * tell the kinds apart only by inspecting the node it receives.
 */
package com.apptimize;

public abstract class VisitorBase implements Visitor {
    public abstract boolean visit(ConfigNode node);

    @Override
    public boolean accept(RootNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(ListNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(MapNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(VariantRangeNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(VariantNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(LeafNode node) {
        return visit(node);
    }

    @Override
    public boolean accept(MessageRule node) {
        return visit(node);
    }

    @Override
    public boolean accept(ObjectNode node) {
        return visit(node);
    }
}
