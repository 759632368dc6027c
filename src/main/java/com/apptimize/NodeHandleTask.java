package com.apptimize;

class NodeHandleTask extends Task {
	
	final TreeNode val$node;
	final TrackedTree host;

	NodeHandleTask(TrackedTree host, TreeNode node) {
		this.host = host;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.refresh();
	}
}
