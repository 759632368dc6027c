package com.apptimize;

import android.view.View;

class FragmentBindTask extends Task {
	
	final ViewTreeTracker viewTreeTracker;
	final Object val$fragment;
	final View val$root;
	final Integer val$pageAdapterPosition;

	FragmentBindTask(ViewTreeTracker viewTreeTracker, Object fragment, View root, Integer pageAdapterPosition) {
		this.viewTreeTracker = viewTreeTracker;
		this.val$fragment = fragment;
		this.val$root = root;
		this.val$pageAdapterPosition = pageAdapterPosition;
	}

	@Override
	public void run() {
		this.viewTreeTracker.pauseObject(this.val$fragment);
		final Boolean visible = (Boolean) this.viewTreeTracker.visibilityMap.get(this.val$fragment);
		if (!this.viewTreeTracker.checkVisibility || visible != null && visible) {
			this.viewTreeTracker.attachLayoutListeners(this.viewTreeTracker.getObjectTracker(this.val$fragment, this.val$root, this.val$pageAdapterPosition), this.val$root);
			if (!ViewTreeTracker.debugEnabled) {
				return;
			}
		}
		this.viewTreeTracker.getObjectViews(this.val$fragment, this.val$pageAdapterPosition);
		this.viewTreeTracker.attachLayoutListeners(null, this.val$root);
	}
}
