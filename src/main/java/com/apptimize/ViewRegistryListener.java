/*
 * Forwards each registry event to the ViewTreeTracker; on a shown object it first tracks the
 * object's visibility against the activity, then, if the tracker's cache already holds a tree for
 * it and a level was given, hands a FragmentCreatorTask to the thread handler, and only then calls
 * the tracker's own onObjectShown.
 */
package com.apptimize;

import android.view.View;

/**
 * Hands the tracker the fragments and popups that {@link ViewRegistry} sees come and go; a fragment that
 * already has a tree is described by the page position it is shown at ({@link FragmentCreatorTask}).
 */
final class ViewRegistryListener {
    final ViewTreeTracker owner;

    ViewRegistryListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    void onObjectShown(Object object, View topView, Integer level, android.app.Activity activity) {
        owner.trackVisibility(object, activity);
        final TrackedTree tree = owner.objectCache.getTracker(object);
        if (tree != null && level != null) {
            owner.threadHandler.execute(new FragmentCreatorTask(this, object, level, tree));
        }
        owner.onObjectShown(object, topView, level);
    }

    void onObjectHidden(Object object) {
        owner.onObjectHidden(object);
    }

    void onElementAttached(ElementRef key, View view) {
        owner.onElementAttached(key, view);
    }

    void onElementDetached(ElementRef key) {
        owner.onElementDetached(key);
    }
}
