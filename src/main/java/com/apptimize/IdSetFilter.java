package com.apptimize;

import java.util.Set;

/**
 * Checks whether a node's id is in the given set.
 */
public class IdSetFilter extends TypedStack <BooleanNode, Boolean>
{
    private final Set <Long> ids;

    public IdSetFilter(Set <Long> ids)
    {
        super(BooleanNode.class, false);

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
    protected Boolean compute( final BooleanNode node )
    {
        return this.ids.contains(node.getId());
    }
}
