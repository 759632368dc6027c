package com.apptimize;

/**
 * A filter which accepts every rule and every node.
 */
final class AcceptAllFilter extends VisitorFilter {
    AcceptAllFilter(Visitor next) {
        super(next);
    }

    @Override
    public boolean accept(MessageRule rule) {
        return true;
    }

    @Override
    public boolean accept(MapNode screen) {
        return true;
    }
}
