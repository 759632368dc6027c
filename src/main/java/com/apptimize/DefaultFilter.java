package com.apptimize;

public class DefaultFilter implements Visitor {

    @Override
    public boolean accept(ArrayNode node) {
        return true;
    }

    @Override
    public boolean accept(MapNode node) {
        return true;
    }

    @Override
    public boolean accept(ListNode node) {
        return true;
    }

    @Override
    public boolean accept(ActivityEvent node) {
        return true;
    }

    @Override
    public boolean accept(BooleanNode node) {
        return true;
    }

    @Override
    public boolean accept(NullNode node) {
        return true;
    }

    @Override
    public boolean accept(ObjectNode node) {
        return true;
    }

    @Override
    public boolean accept(MessageRule node) {
        return true;
    }

}
