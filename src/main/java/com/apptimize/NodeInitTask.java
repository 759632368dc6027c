package com.apptimize;

class NodeInitTask extends Counter {
	
	final TreeNode val$node;
	final NodeProcessor owner;

	NodeInitTask(NodeProcessor nodeProcessor, TreeNode node) {
		this.owner = nodeProcessor;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.init();
	}
}
