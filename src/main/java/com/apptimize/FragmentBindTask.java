package com.apptimize;

import android.view.View;

class FragmentBindTask extends Counter {
	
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
		this.viewTreeTracker.objectCache.pauseObject(this.val$fragment);
		final Boolean visible = (Boolean) this.viewTreeTracker.visibilityMap.get(this.val$fragment);
		if (!this.viewTreeTracker.checkVisibility || visible != null && visible) {
			ViewTreeTracker.access$1500(this.viewTreeTracker, ViewTreeTracker.access$2000(this.viewTreeTracker, this.val$fragment, this.val$root, this.val$pageAdapterPosition), this.val$root);
			if (!ViewTreeTracker.debugEnabled) {
				return;
			}
		}
		ViewTreeTracker.access$2100(this.viewTreeTracker, this.val$fragment, this.val$pageAdapterPosition);
		ViewTreeTracker.access$1500(this.viewTreeTracker, null, this.val$root);
	}
}
