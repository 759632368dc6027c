/*
 * A config-tree node that carries a fixed set of index ranges in place of criteria; visitors reach
 * it through their VariantRangeNode overload and read the ranges via getLimits.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the config tree that applies to an activity only for the variants whose ids fall in its
 * ranges ({@link #getLimits()}); it is gated by those ranges rather than by criteria, so its criteria
 * lists are empty.
 */
class VariantRangeNode extends ObjectNode {
    private final Limits limits;

    VariantRangeNode(List<IndexRange> ranges, List<? extends ConfigNode> children) {
        super(Collections.<Criterion>emptyList(), Collections.<Criterion>emptyList(), children);
        this.limits = new Limits(ranges);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    Limits getLimits() {
        return limits;
    }

    /** The ranges of variant ids the event applies to. */
    static final class Limits {
        private final List<IndexRange> ranges;

        Limits(List<IndexRange> ranges) {
            // Copies the list before wrapping it, so later changes to the caller's list don't
            // reach the limits and no caller can change them through getRanges.
            this.ranges = Collections.unmodifiableList(new ArrayList<IndexRange>(ranges));
        }

        List<IndexRange> getRanges() {
            return ranges;
        }
    }
}
