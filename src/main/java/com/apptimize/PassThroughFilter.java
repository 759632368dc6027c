package com.apptimize;

class PassThroughFilter extends TypedStack <BooleanNode, BooleanNode>
{
    public PassThroughFilter()
    {
        super(BooleanNode.class, null);
    }

    @Override
    protected BooleanNode apply( BooleanNode item )
    {
        return item;
    }
}
