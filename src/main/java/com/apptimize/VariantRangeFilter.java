/*
 * Tests whether the current variant's id lies in one of a VariantRangeNode's index ranges, with
 * the stack's top value acting as a gate; setVariant must supply the variant before compute runs,
 * since compute reads its id.
 */
package com.apptimize;

/**
 * Checks whether the variant's value falls within one of the event's ranges.
 */
class VariantRangeFilter extends TypedStack <VariantRangeNode, Boolean>
{
    private Variant variant;

    public VariantRangeFilter()
    {
        super(VariantRangeNode.class, true);
    }

    @Override
    protected Boolean compute(VariantRangeNode event)
    {
        final boolean stopOnFirst;
        stopOnFirst = EventBase.debug;

        final boolean active = this.peek();

        for (IndexRange range : event.getLimits().getRanges())
        {
            // Ranges are half-open: with start 10 and end 20, id 10 matches and id 20 does not.
            // When the top value is false, no range can match and the result is false.
            if (active && ((variant.id >= range.getStart()) &&
                    (variant.id < range.getEnd())))
            {
                return true;
            }

            // While EventBase.debug is set, only the first range is checked.
            if (stopOnFirst)
                break;
        }

        return false;
    }

    static Variant setVariant(VariantRangeFilter filter, Variant variant)
    {
        filter.variant = variant;
        return variant;
    }
}
