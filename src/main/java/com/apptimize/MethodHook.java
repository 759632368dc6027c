/*
 * Forwards a setter call on a view to the TreeNodeFactory, together with the attribute descriptor
 * and method this hook was built for.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * The hook put on an attribute's setter: when the app calls the setter on a tracked view, the
 * view's node hears of it so that it keeps the app's value and puts the change back.
 */
final class MethodHook {
    private final TreeNodeFactory nodes;
    private final AttributeDescriptor<?, ?, ?> descriptor;
    private final Method method;

    MethodHook(TreeNodeFactory nodes, AttributeDescriptor<?, ?, ?> descriptor, Method method) {
        this.nodes = nodes;
        this.descriptor = descriptor;
        this.method = method;
    }

    /**
     * Only passes the call on; onHookedCall decides what the node does with it.
     */
    void onCall(Object target) {
        nodes.onHookedCall(target, descriptor, method);
    }
}
