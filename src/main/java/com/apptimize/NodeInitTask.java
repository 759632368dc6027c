/*
 * When run, calls refreshTree on the stored node of a tracked tree, so that work can be queued.
 */
package com.apptimize;

class NodeInitTask extends Task {
	
	final TreeNode node;
	final TrackedTree owner;

	NodeInitTask(TrackedTree nodeProcessor, TreeNode node) {
		this.owner = nodeProcessor;
		this.node = node;
	}

	@Override
	public void run() {
		this.node.refreshTree();
	}
}
