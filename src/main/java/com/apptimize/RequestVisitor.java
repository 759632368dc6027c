package com.apptimize;

/**
 * Walks a config tree for a {@link RequestTargeting}: pushes its filters, tells the range filter
 * the variant entered, and collects the keys of the entries that are enabled.
 */
class RequestVisitor extends VisitorSource {
    private final RequestTargeting targeting;

    RequestVisitor(RequestTargeting targeting) {
        this.targeting = targeting;
    }

    @Override
    public void accept(VisitorSink sink) {
        sink.add(targeting.overrides);
        sink.add(targeting.range);
        sink.add(targeting.device);
        sink.add(targeting.gate);
        sink.add(targeting.owner);
        sink.add(new DefaultFilter() {
            @Override
            public boolean accept(BooleanNode node) {
                VariantRangeFilter.setVariant(targeting.range, node.variant);
                return true;
            }

            @Override
            public boolean accept(NullNode node) {
                if (node instanceof KeyedNode && targeting.gate.peek()) {
                    targeting.keys.add(((KeyedNode) node).getKey());
                }
                return true;
            }
        });
    }
}
