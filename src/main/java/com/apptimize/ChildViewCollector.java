/*
 * Builds the child tree nodes of one Android ViewGroup. The constructor rejects groups that
 * ViewGroupSupport does not support and keeps the group only through a weak reference.
 * buildChildren walks the children in order and skips those the factory does not accept. It asks
 * the group for each remaining child's position through a reflected one-argument method, found by
 * name with a fallback and then cached, and has the factory create a node with this collector as
 * parent. A reflection failure is logged and drops only that child.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChildViewCollector extends ViewNode {
    private static final String logTag = ChildViewCollector.class.getSimpleName();
    private final TreeNodeFactory factory;
    /**
     * Held weakly so this node does not keep the group alive; once the group is collected,
     * buildChildren returns an empty list.
     */
    private final WeakReference<ViewGroup> groupRef;
    /**
     * Looked up on the first child that reaches the lookup and cached for this collector; it stays
     * null while both names fail, so the next child retries the lookup.
     */
    private Method childMethod = null;
    private static final String[] lookupStrings;

    /**
     * Construct a ChildViewCollector for a given ViewGroup whose children
     *  are turned into nodes by the given TreeNodeFactory.
     */
    public ChildViewCollector(ViewGroup vg, Snapshot snapshot, Integer position, TreeNodeFactory factory) {
        super(vg, snapshot, position, factory);
        // Unsupported groups fail here with IllegalArgumentException, so buildChildren only ever
        // runs on supported group types.
        if (!ViewGroupSupport.isSupported(vg)) {
            throw new IllegalArgumentException(ChildViewCollector.lookupStrings[5]);
        }
        this.groupRef = new WeakReference<ViewGroup>(vg);
        this.factory = factory;
    }

    @Override
    protected List<TreeNode> buildChildren() {
        final boolean flag = TreeNodeFactory.flag;
        List<TreeNode> children = new ArrayList<TreeNode>();
        ViewGroup vg = groupRef.get();
        if (vg == null) return children;

        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            // Skip children the factory does not accept
            if (!factory.accepts(child) && !flag) {
                continue;
            }
            try {
                // Look up the child index method once, falling back to the second name
                if (null == childMethod) {
                    try {
                        // getMethod sees only public methods, inherited ones included, taking
                        // exactly one View; if the second name is missing too, its
                        // NoSuchMethodException reaches the outer catch.
                        childMethod = vg.getClass().getMethod(lookupStrings[0],
                                View.class);
                    } catch (NoSuchMethodException e) {
                        childMethod = vg.getClass().getMethod(lookupStrings[4],
                                View.class);
                    }
                }
                // The reflected result is unboxed to int and boxed again as the node's position.
                final int position = (Integer) childMethod.invoke(vg, child);
                children.add(factory.createNode(child, this, Integer.valueOf(position)));
            } catch (NoSuchMethodException e) {
                // Neither method name exists: logged at info level and this child gets no node.
                ApptimizeLogger.infoTagged(logTag, ChildViewCollector.lookupStrings[1]);
            } catch (IllegalAccessException iae) {
                // Access or invocation failures are logged as warnings with the exception; this
                // child is skipped and the loop goes on with the next one.
                ApptimizeLogger.warningTagged(logTag,
                        ChildViewCollector.lookupStrings[3], iae);
            } catch (InvocationTargetException ite) {
                ApptimizeLogger.warningTagged(logTag,
                        ChildViewCollector.lookupStrings[2], ite);
            }
            if (flag) break;
        }
        return children;
    }

    static {
        final String[] encoded = { "", "", "", "", "", "" };
        lookupStrings = new String[encoded.length];
        // Each character is XORed with one of five key characters chosen by its index mod 5, and
        // the interned results fill lookupStrings in the same order.
        for (int index = 0; index < encoded.length; index++) {
            final char[] charArray = encoded[index].toCharArray();
            // XOR-decode each character
            int i = 0;
            while (i < charArray.length) {
                final char c = charArray[i];
                final int n = i % 5;
                char c2 = '\0';
                switch (n) {
                    case 0: {
                        c2 = '\"';
                        break;
                    }
                    case 1: {
                        c2 = 'a';
                        break;
                    }
                    case 2: {
                        c2 = 'g';
                        break;
                    }
                    case 3: {
                        c2 = 'U';
                        break;
                    }
                    default: {
                        c2 = '&';
                        break;
                    }
                }
                charArray[i] = (char)(c ^ c2);
                i++;
            }
            lookupStrings[index] = new String(charArray).intern();
        }
    }
}
