package com.apptimize;

class NodeInitTask extends Task {
	
	final TreeNode val$node;
	final TrackedTree owner;

	NodeInitTask(TrackedTree nodeProcessor, TreeNode node) {
		this.owner = nodeProcessor;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.refreshTree();
	}
}
