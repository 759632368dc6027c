package com.apptimize;

public abstract class VisitorBase implements Visitor {
    public abstract boolean visit(ConfigNode node);

    @Override
    public boolean accept(ArrayNode node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(ListNode node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(MapNode node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(ActivityEvent node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(BooleanNode node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(NullNode node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(MessageRule node) {
        return visit((ConfigNode)node);
    }

    @Override
    public boolean accept(ObjectNode node) {
        return visit((ConfigNode)node);
    }
}
