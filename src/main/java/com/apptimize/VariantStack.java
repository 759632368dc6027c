/*
 * Tracks VariantNode items in a TypedStack; compute returns each node as it is.
 */
package com.apptimize;

class VariantStack extends TypedStack <VariantNode, VariantNode>
{
    public VariantStack()
    {
        super(VariantNode.class, null);
    }

    @Override
    protected VariantNode compute( VariantNode item )
    {
        return item;
    }
}
