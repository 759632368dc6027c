/*
 * A config-tree node tied to one variant: it passes both criterion lists and its children to
 * ObjectNode, sends visitors to their VariantNode overload, and reports the variant's id as its
 * ActiveItem id.
 */
package com.apptimize;

import java.util.List;

/**
 * A variant in the config tree: its children apply when the variant is enabled for this device.
 */
class VariantNode extends ObjectNode implements ActiveItem {
    final Variant variant;

    VariantNode(Variant variant, List<Criterion> first, List<Criterion> second, List<? extends ConfigNode> children) {
        super(first, second, children);
        this.variant = variant;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public Long getId() {
        return variant.id;
    }
}
