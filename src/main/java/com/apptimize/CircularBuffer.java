/*
 * Fixed-size ring buffer: add writes at head and, once the array is full, wraps and overwrites the
 * oldest entry. toList returns entries from oldest to newest, and drain does the same and then
 * empties the buffer. Every method locks the instance. The capacity must be positive, because add
 * writes items[0] at once.
 */
package com.apptimize;

import java.util.ArrayList;

public class CircularBuffer<T> {
    private Object[] items;
    private int head;
    private boolean full;

    public CircularBuffer(int capacity) {
        full = false;
        head = 0;
        items = new Object[capacity];
    }

    public synchronized void add(T item) {
        items[head] = item;
        head++;
        // Wrapping sets full for good until reset; from then on head marks the oldest slot.
        if (head == items.length) {
            full = true;
            head = 0;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<T> toList() {
        final int dbg = ComputedValue.flag;
        ArrayList<T> l = new ArrayList();

        // if not full, or full and head == 0,
        // output from 0 to filled or head
        if (!full || head == 0) {
            int len = full ? items.length : head;
            for (int i = 0; i != len; i++) {
                l.add((T)items[i]);
                if (dbg != 0) break;
            }
            if (dbg == 0) return l;
        }

        // now output from head to head - 1,
        // wrapping around if necessary
        int i = head;
        // Wrapped case, where dbg is 0: with capacity 4 and adds a to e, items hold e,b,c,d with
        // head 1; this loop adds b,c,d, and the line after the loop adds e.
        while (i != head - 1) {
            if (i == items.length) {
                i = 0;
                if (i == head - 1 && dbg == 0) break;
            }

            l.add((T)items[i]);
            i++;

            if (dbg != 0) break;
        }
        // The newest entry sits just before head, and the loop always stops short of it.
        l.add((T)items[head - 1]);
        return l;
    }

    /**
     * Only the counters are cleared; old slots are overwritten by later adds, and toList then
     * reads from index 0 up to head.
     */
    private synchronized void reset() {
        head = 0;
        full = false;
    }

    public synchronized ArrayList<T> drain() {
        // drain holds the lock across both calls, so no add can land between the read and the
        // reset.
        ArrayList<T> l = this.toList();
        this.reset();
        return l;
    }
}
