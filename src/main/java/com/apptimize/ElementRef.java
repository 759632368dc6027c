/*
 * The weak hold lets a closed popup or dialog be collected, after which getTarget returns null and
 * callers must handle that.
 */
package com.apptimize;

import java.lang.ref.WeakReference;

/**
 * A popup or dialog element that the tracker follows, held weakly.
 */
final class ElementRef {
    private final WeakReference<Object> target;

    ElementRef(Object target) {
        this.target = new WeakReference<Object>(target);
    }

    Object getTarget() {
        return target.get();
    }
}
