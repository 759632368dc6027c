/*
 * When run, freezes the stored tree node; the owning tracked tree is held alongside it.
 */
package com.apptimize;

class NodeDisposeTask extends Task {

	final TrackedTree host;
	final TreeNode node;
	
	NodeDisposeTask(TrackedTree nodeDisposer, TreeNode node) {
		this.host = nodeDisposer;
		this.node = node;
	}

	@Override
	public void run() {
		this.node.freeze();
	}
}
