/*
 * Supplies a config walk with one request's filters and two visitors. The first sets the range
 * filter's variant at every variant node. The second, by default, adds each keyed leaf's key to
 * the targeting's key set when the gate is open at that point.
 */
package com.apptimize;

/**
 * Walks a config tree for a {@link RequestTargeting}: pushes its filters and pairs the visitor that
 * tells the range filter the variant entered with a second visitor on the same walk: by default the
 * one that collects the keys of the entries that are enabled.
 */
class RequestVisitor extends PairHolder {
    private final RequestTargeting targeting;

    RequestVisitor(final RequestTargeting targeting) {
        this(targeting, new DefaultFilter() {
            @Override
            public boolean accept(LeafNode node) {
                // Reads the gate's current top, so it depends on the filters pushed in accept
                // being active on the same walk.
                if (node instanceof KeyedNode && targeting.gate.peek()) {
                    targeting.keys.add(((KeyedNode) node).getKey());
                }
                // Returning true keeps the walk going past every leaf.
                return true;
            }
        });
    }

    RequestVisitor(final RequestTargeting targeting, Visitor second) {
        super(new DefaultFilter() {
            @Override
            public boolean accept(VariantNode node) {
                VariantRangeFilter.setVariant(targeting.range, node.variant);
                // Always accepts, so every variant node's children are still walked.
                return true;
            }
        }, second);
        this.targeting = targeting;
    }

    @Override
    public void accept(VisitorSink sink) {
        // The filters go into the sink ahead of the pair's visitors, which super.accept adds.
        sink.add(targeting.overrides);
        sink.add(targeting.range);
        sink.add(targeting.device);
        sink.add(targeting.gate);
        sink.add(targeting.owner);
        super.accept(sink);
    }
}
