/*
 * Decides for each VariantNode whether its id is in a fixed set of ids, computing a Boolean per
 * node as a TypedStack; getBooleanResult reads the top value and hasIds reports whether the set is
 * non-empty.
 */
package com.apptimize;

import java.util.Set;

/**
 * Checks whether a node's id is in the given set.
 */
public class IdSetFilter extends TypedStack <VariantNode, Boolean>
{
    private final Set <Long> ids;

    public IdSetFilter(Set <Long> ids)
    {
        super(VariantNode.class, false);

        this.ids = ids;
    }

    public boolean getBooleanResult()
    {
        return this.peek();
    }

    public boolean hasIds()
    {
        return !this.ids.isEmpty();
    }

    @Override
    protected Boolean compute( final VariantNode node )
    {
        return this.ids.contains(node.getId());
    }
}
