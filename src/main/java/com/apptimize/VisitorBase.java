package com.apptimize;

public abstract class VisitorBase implements Visitor {
    public abstract boolean visit(Message2 node);

    @Override
    public boolean accept(ArrayNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(ListNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(MapNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(ActivityEvent node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(BooleanNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(NullNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(MessageRule node) {
        return visit((Message2)node);
    }

    @Override
    public boolean accept(ObjectNode node) {
        return visit((Message2)node);
    }
}
