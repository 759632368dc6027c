/*
 * An immutable singly linked list in which each node holds one value and a link to the rest of the
 * chain, with null marking the end.
 */
package com.apptimize;

import java.util.List;

public class ConsList<E> {
    private final E value;
    private final ConsList<E> next;

    public ConsList(final E value, final ConsList<E> next) {
        this.value = value;
        this.next = next;
    }

    private static <E> ConsList<E> buildChain(final List<E> values, final int index) {
        // Recursion first builds the tail for the later elements, then prepends the current
        // element; an empty list yields null, and recursion depth equals the list size.
        if (index == values.size()) {
            return null;
        }
        final ConsList<E> rest = buildChain(values, index + 1);
        return new ConsList<E>(values.get(index), rest);
    }

    public static <E> ConsList<E> fromList(final List<E> values) {
        return buildChain(values, 0);
    }

    public E getValue() {
        return value;
    }

    public ConsList<E> getNext() {
        return next;
    }
}
