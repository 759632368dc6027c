package com.apptimize;

class NodeHandleTask extends Counter {
	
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
