/*
 * Swing action, created without a name or icon, that asks the main window to delete the group
 * tree's selected node.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.project.tree.GroupTreeNode;

final class RemoveSelectedAction extends AbstractAction {
	private MainWindow controller;

	RemoveSelectedAction(MainWindow controller) {
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.groupTree.getSelectionPath();
		if (selectionPath != null) {
			// This call only runs when a path is selected, and the cast requires a GroupTreeNode.
			controller.deleteGroupNode(
			  (GroupTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
