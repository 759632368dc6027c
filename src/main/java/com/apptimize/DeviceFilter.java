/*
 * Keeps a second stack of forced results beside the inherited stack of enabled results; it grows
 * and shrinks with that stack, one entry per nested list provider.
 */
package com.apptimize;

import java.util.List;
import java.util.Stack;

/**
 * Whether the current node's criteria hold on this device: enabled when every criterion of its first
 * list evaluates to true for the request; forced when its second list is not empty and all hold.
 */
class DeviceFilter extends TypedStack<ListProvider, Boolean> {
    private final Request request;
    private final Stack<Boolean> forced = new Stack<Boolean>();

    DeviceFilter(Request request) {
        super(ListProvider.class, true);
        this.request = request;
        // The root entry is false, so outside any provider a device is never forced.
        forced.push(false);
    }

    @Override
    protected Boolean compute(ListProvider provider) {
        // The empty check matters because allHold of an empty list is true: a provider with no
        // second criteria gives forced false, not true.
        forced.push(!provider.getSecondList().isEmpty() && allHold(provider.getSecondList()));
        return allHold(provider.getFirstList());
    }

    private boolean allHold(List<Criterion> criteria) {
        for (Criterion criterion : criteria) {
            // A criterion that returns null or a non-Boolean value counts as failing.
            if (!Boolean.TRUE.equals(criterion.evaluate(request))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void popIfMatches(ConfigNode message) {
        // Popped only for list providers, matching the push in compute.
        if (message instanceof ListProvider) {
            forced.pop();
        }
        super.popIfMatches(message);
    }

    boolean isEnabled() {
        return peek();
    }

    boolean isForced() {
        return forced.peek();
    }
}
