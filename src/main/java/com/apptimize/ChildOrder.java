/*
 * Returns a group's child indexes ordered by each child's Z, lowest first, as a JSON array; an
 * empty group gives an empty array.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * The order in which a group draws its children: child indexes from back to front by elevation.
 */
final class ChildOrder {
    private ChildOrder() {
    }

    static JSONArray of(final ViewGroup group) {
        final List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < group.getChildCount(); i++) {
            order.add(i);
        }
        // Collections.sort is stable, so children with equal Z keep index order; for example, Z
        // values 2, 0, 0 for children 0, 1, 2 give [1, 2, 0].
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                final View first = group.getChildAt(a);
                final View second = group.getChildAt(b);
                return Float.compare(first.getZ(), second.getZ());
            }
        });
        return new JSONArray(order);
    }
}
