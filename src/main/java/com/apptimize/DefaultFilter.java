/*
 * Visitor that accepts every node kind by returning true from all eight overloads; subclasses such
 * as EventTracker override only the overloads they need and defer to super for the others.
 */
package com.apptimize;

public class DefaultFilter implements Visitor {

    @Override
    public boolean accept(RootNode node) {
        return true;
    }

    @Override
    public boolean accept(MapNode node) {
        return true;
    }

    @Override
    public boolean accept(ListNode node) {
        return true;
    }

    @Override
    public boolean accept(VariantRangeNode node) {
        return true;
    }

    @Override
    public boolean accept(VariantNode node) {
        return true;
    }

    @Override
    public boolean accept(LeafNode node) {
        return true;
    }

    @Override
    public boolean accept(ObjectNode node) {
        return true;
    }

    @Override
    public boolean accept(MessageRule node) {
        return true;
    }

}
