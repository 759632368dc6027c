/*
 * When run, refreshes the single stored node belonging to a tracked tree.
 */
package com.apptimize;

class NodeHandleTask extends Task {
	
	final TreeNode node;
	final TrackedTree host;

	NodeHandleTask(TrackedTree host, TreeNode node) {
		this.host = host;
		this.node = node;
	}

	@Override
	public void run() {
		this.node.refresh();
	}
}
