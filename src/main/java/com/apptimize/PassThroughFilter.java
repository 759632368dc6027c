package com.apptimize;

class PassThroughFilter extends TypedStack <BooleanNode, BooleanNode>
{
    public PassThroughFilter()
    {
        super(BooleanNode.class, null);
    }

    @Override
    protected BooleanNode compute( BooleanNode item )
    {
        return item;
    }
}
