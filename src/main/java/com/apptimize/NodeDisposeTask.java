package com.apptimize;

class NodeDisposeTask extends Task {

	final TrackedTree host;
	final TreeNode val$node;
	
	NodeDisposeTask(TrackedTree nodeDisposer, TreeNode node) {
		this.host = nodeDisposer;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.freeze();
	}
}
