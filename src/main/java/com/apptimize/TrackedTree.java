/*
 * Holds a weak reference to a root view, the rule that describes it and the latest state; the
 * factory builds the node tree lazily. The three create methods differ only in the root view and
 * the rule kind they pass. update stores the state and then either builds the root node or
 * reconciles the existing one; apply replaces the rule first. toJson builds the tree on first use.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The tracked view tree of one activity, popup element or fragment-like object: the parent
 * snapshot of its root node, which it rebuilds and refreshes when the state changes.
 */
final class TrackedTree implements Snapshot {
    /**
     * The reference is weak so that tracking does not keep a gone activity's views alive; once it
     * is cleared, update returns without doing anything.
     */
    private final WeakReference<View> rootView;
    private RuleInfo rule;
    private final TreeNodeFactory factory;
    private State state;
    private TreeNode root;

    private TrackedTree(View rootView, RuleInfo rule, State state, TreeNodeFactory factory) {
        this.rootView = new WeakReference<View>(rootView);
        this.rule = rule;
        this.state = state;
        this.factory = factory;
    }

    static TrackedTree create(Activity activity, State state, TreeNodeFactory factory) {
        // An activity is tracked from its window's decor view, the top of its view hierarchy.
        return new TrackedTree(activity.getWindow().getDecorView(),
                RuleFactory.create(Kinds.ACTIVITY, activity.getClass(), null), state, factory);
    }

    static TrackedTree create(ElementRef key, Activity activity, View view, State state, TreeNodeFactory factory) {
        return new TrackedTree(view, RuleFactory.create(Kinds.ELEMENT, key.getTarget().getClass(),
                activity.getClass()), state, factory);
    }

    static TrackedTree create(Object object, View topView, Integer level, State state, TreeNodeFactory factory) {
        return new TrackedTree(topView, RuleFactory.create(Kinds.OBJECT, object.getClass(), null, level),
                state, factory);
    }

    @Override
    public State getState() {
        // The stored state is evaluated against this tree's rule, with a null second argument,
        // each time it is read.
        return state.evaluate(rule, null);
    }

    @Override
    public List<RuleInfo> getRulePath() {
        // Returns a new list on every call, holding only this tree's rule, so callers may change
        // it freely.
        final List<RuleInfo> list = new ArrayList<RuleInfo>();
        list.add(rule);
        return list;
    }

    /** Takes the new state, builds the tree or brings it in line with the views, and refreshes it. */
    void update(State newState) {
        state = newState;
        final View view = rootView.get();
        if (view == null) {
            return;
        }
        if (root == null) {
            // Position 0 marks the root. If the factory already holds a node for this view, it
            // reuses and rebinds that node.
            root = factory.createNode(view, this, 0);
        } else {
            // The existing root is handed to the dispatcher in a NodeHandleTask, and then its
            // children are matched to the current views.
            factory.getDispatcher().execute(new NodeHandleTask(this, root));
            root.reconcileChildren();
        }
    }

    /** Describes the tree's root by the given rule (a page of a pager, by its position) and updates it. */
    void apply(RuleInfo newRule, State newState) {
        rule = newRule;
        update(newState);
    }

    JSONObject toJson() {
        if (root == null) {
            // If the view has been collected, update returns early and root stays null, so this
            // method returns an empty JSON object.
            update(state);
        }
        return root == null ? new JSONObject() : root.toJson();
    }

    /** The kinds of tree root: hidden strings, blank in this source. */
    static final class Kinds {
        static final String ACTIVITY = "".intern();
        static final String ELEMENT = "".intern();
        static final String OBJECT = "".intern();
    }
}
