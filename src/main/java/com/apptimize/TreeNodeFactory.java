/*
 * createNode is the single way nodes are obtained. It looks up the weak view-to-node map, makes a
 * node of the right class when none exists or rebinds the existing one otherwise, and in both
 * cases rebuilds that node's subtree. accepts and isTracked decide which views get nodes.
 * onHookedCall uses the same map so that setter hooks reach the node of their view.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the nodes of the tracked view tree, one per view (a view keeps its node while it lives),
 * and hands them the attribute reader, the UI dispatcher and the event sink. Hooked setter calls
 * reach the node of their view through it.
 */
public class TreeNodeFactory {
    static boolean flag = false;
    static boolean debugEnabled = false;

    private final ClassLoader appClassLoader;
    private final AttributeRegistry propertyReader;
    private final MainThreadScheduler dispatcher;
    private final EventSink eventSink;
    private final Environment environment;
    /**
     * Weak keys let an entry go once its view has been collected.
     */
    final Map<View, TreeNode> nodes = new WeakHashMap<View, TreeNode>();

    public TreeNodeFactory(ClassLoader appClassLoader, AttributeRegistry propertyReader, MainThreadScheduler dispatcher,
                       EventSink eventSink, Environment environment) {
        this.appClassLoader = appClassLoader;
        this.propertyReader = propertyReader;
        this.dispatcher = dispatcher;
        this.eventSink = eventSink;
        this.environment = environment;
    }

    /** The node of the view, made or moved under the given parent, with its subtree built. */
    public TreeNode createNode(View view, Snapshot parent, Integer position) {
        TreeNode node = nodes.get(view);
        if (node == null) {
            // Children of a ChildViewCollector get a PositionedViewNode, a supported ViewGroup
            // becomes a collector itself, and any other view gets a plain ViewNode. The parent
            // test comes first, so a supported ViewGroup under a collector still gets a positioned
            // node.
            if (parent instanceof ChildViewCollector) {
                node = new PositionedViewNode(view, parent, position, this);
            } else if (view instanceof ViewGroup && ViewGroupSupport.isSupported((ViewGroup) view)) {
                node = new ChildViewCollector((ViewGroup) view, parent, position, this);
            } else {
                node = new ViewNode(view, parent, position, this);
            }
            nodes.put(view, node);
        } else if (node instanceof PositionedViewNode) {
            // A positioned node is bound with a null position, and its position is then set
            // separately.
            node.bind(parent, null);
            ((PositionedViewNode) node).setPosition(position);
        } else {
            node.bind(parent, position);
        }
        // This runs for new and reused nodes alike, so every call rebuilds the subtree beneath the
        // node.
        node.refreshTree();
        return node;
    }

    /** Whether a child of an adapter view gets a node: the views the app made, not stubs. */
    public boolean accepts(View view) {
        // A view's class passes if it was loaded by the app's loader or by the loader of View
        // itself, or if no app loader was given; classes from any other loader are refused.
        return isTracked(view) && (view.getClass().getClassLoader() == appClassLoader
                || view.getClass().getClassLoader() == View.class.getClassLoader()
                || appClassLoader == null);
    }

    /** Whether a view is part of the tracked tree: placeholders that are never drawn are not. */
    public boolean isTracked(View view) {
        // A null view is never tracked, and while the environment is disabled no view is tracked.
        return view != null && !(view instanceof ViewStub) && environment.isEnabled();
    }

    /** Hands a hooked setter call on a view to the view's node. */
    void onHookedCall(Object target, AttributeDescriptor<?, ?, ?> descriptor, Method method) {
        // Targets that are not Views, and views that have no node, are ignored.
        final TreeNode node = target instanceof View ? nodes.get(target) : null;
        if (node != null) {
            node.overrideValue(descriptor, method);
        }
    }

    public AttributeRegistry getPropertyReader() {
        return propertyReader;
    }

    public MainThreadScheduler getDispatcher() {
        return dispatcher;
    }

    public EventSink getEventSink() {
        return eventSink;
    }
}
