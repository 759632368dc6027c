package com.apptimize;

import java.util.Stack;

/**
 * Stack of values computed from messages of a given type.
 *
 * A matching message pushes the value computed for it; the same message pops
 * it again. Messages of any other type leave the stack unchanged, so the top
 * of the stack is always the current value.
 */
public abstract class TypedStack<V, S> {

    public static int depth = 0;
    private Stack<S> stack = new Stack<S>();
    private Class<V> type;

    protected abstract S compute(V v);

    public TypedStack(Class<V> type, S initial) {
        this.type = type;
        //initialize stack with given initial value, to avoid triggering an empty stack exception
        stack.push(initial);
    }

    public void pushIfMatches(ConfigNode node) {
        if (type.isInstance(node)) {
            stack.push(compute(type.cast(node)));
        }
    }

    public S peek() {
        return stack.peek();
    }

    public void popIfMatches(ConfigNode node) {
        if (type.isInstance(node)) {
            stack.pop();
        }
    }
}
