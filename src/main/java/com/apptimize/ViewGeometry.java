/*
 * Static helpers for a view's window offset and its effective visibility.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

/**
 * Where a view sits in its window and whether it shows.
 */
final class ViewGeometry {
    private ViewGeometry() {
    }

    /** What to add to the view's left and top to get its place in the window. */
    static Point getOffset(View view) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a view at left 10, top 20 inside a parent placed at 100, 50 in the window
        // reports a location of 110, 70, giving an offset of 100, 50.
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /** The view's visibility, INVISIBLE when an ancestor hides it. */
    static int getVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE && !view.isShown() && view.getParent() != null
                && view.getParent() instanceof View) {
            return View.INVISIBLE;
        }
        return view.getVisibility();
    }
}
