/*
 * Listens for both global layout and scroll changes and handles them the same way. Each callback
 * only posts a ScheduleDispatchTask on the owner's threadHandler, so the work runs after the
 * callback returns, on that handler's thread.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Brings the tracked trees up to date after the views were laid out again or scrolled.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    final ViewTreeTracker owner;

    LayoutChangeListener(ViewTreeTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.threadHandler.post(new ScheduleDispatchTask(this));
    }

    @Override
    public void onScrollChanged() {
        owner.threadHandler.post(new ScheduleDispatchTask(this));
    }
}
