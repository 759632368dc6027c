package com.apptimize;

import android.view.View;

/**
 * Hands the tracker the fragments and popups that {@link ViewRegistry} sees come and go.
 */
final class ViewRegistryListener {
    final ViewTreeTracker owner;

    ViewRegistryListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    void onObjectShown(Object object, View topView, Integer level, android.app.Activity activity) {
        owner.trackVisibility(object, activity);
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
