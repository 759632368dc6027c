package com.apptimize;

class NodeHandleTask extends Counter {
	
	final TreeNode val$node;
	final NodeScheduler host;

	NodeHandleTask(NodeScheduler host, TreeNode node) {
		this.host = host;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.update();
	}
}
