package com.apptimize;

class NodeDisposeTask extends Counter {

	final NodeDisposer host;
	final TreeNode val$node;
	
	NodeDisposeTask(NodeDisposer nodeDisposer, TreeNode node) {
		this.host = nodeDisposer;
		this.val$node = node;
	}

	@Override
	public void run() {
		this.val$node.dispose();
	}
}
