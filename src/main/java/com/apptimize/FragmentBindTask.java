/*
 * Binds a fragment's root view to the view tree tracker. The fragment is always paused in the
 * tracker first. A visible fragment then gets layout listeners tied to its own object tracker; any
 * other fragment has its object views fetched and gets listeners with no tracker.
 */
package com.apptimize;

import android.view.View;

class FragmentBindTask extends Task {
	
	final ViewTreeTracker viewTreeTracker;
	final Object fragment;
	final View root;
	final Integer pageAdapterPosition;

	FragmentBindTask(ViewTreeTracker viewTreeTracker, Object fragment, View root, Integer pageAdapterPosition) {
		this.viewTreeTracker = viewTreeTracker;
		this.fragment = fragment;
		this.root = root;
		this.pageAdapterPosition = pageAdapterPosition;
	}

	@Override
	public void run() {
		this.viewTreeTracker.pauseObject(this.fragment);
		final Boolean visible = this.viewTreeTracker.visibilityMap.get(this.fragment);
		// A fragment with no visibility entry counts as hidden while checking is on, and the null
		// test keeps the Boolean from being unboxed when it is missing.
		if (!this.viewTreeTracker.checkVisibility || visible != null && visible) {
			this.viewTreeTracker.attachLayoutListeners(this.viewTreeTracker.getObjectTracker(this.fragment, this.root, this.pageAdapterPosition), this.root);
			// Outside debug mode a visible fragment is finished here; with debugEnabled set it
			// also falls through to the object-view path below.
			if (!ViewTreeTracker.debugEnabled) {
				return;
			}
		}
		this.viewTreeTracker.getObjectViews(this.fragment, this.pageAdapterPosition);
		this.viewTreeTracker.attachLayoutListeners(null, this.root);
	}
}
