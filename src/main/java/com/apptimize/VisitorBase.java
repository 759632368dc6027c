package com.apptimize;

public abstract class VisitorBase implements Visitor {
    public abstract boolean visit(Message2 node);

    @Override
    public boolean visit(ArrayNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(ListNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(MapNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(ActivityEvent node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(BooleanNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(NullNode node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(MessageRule node) {
        return visit((Message2)node);
    }

    @Override
    public boolean visit(ObjectNode node) {
        return visit((Message2)node);
    }
}
