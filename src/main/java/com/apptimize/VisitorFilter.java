/*
 * Base for chained visitors: every overload returns whatever the next visitor returns for the same
 * node, so a subclass overrides only the kinds it decides and can delegate the rest by calling
 * super.accept.
 */
package com.apptimize;

/**
 * A visitor that hands every node on to the next visitor; filters override the kinds they decide.
 */
abstract class VisitorFilter implements Visitor {
    /**
     * Must not be null, since every overload calls it without a check.
     */
    private final Visitor next;

    VisitorFilter(Visitor next) {
        this.next = next;
    }

    @Override
    public boolean accept(RootNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(MapNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(ListNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(VariantRangeNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(VariantNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(LeafNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(ObjectNode node) {
        return next.accept(node);
    }

    @Override
    public boolean accept(MessageRule node) {
        return next.accept(node);
    }
}
