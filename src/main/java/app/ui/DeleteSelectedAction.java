/*
 * Swing action that asks the main window to delete the group tree's selected node, and does
 * nothing when nothing is selected.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.project.tree.GroupTreeNode;

final class DeleteSelectedAction extends AbstractAction {
	private MainWindow controller;

	DeleteSelectedAction(MainWindow controller, String name) {
		super(name);
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.groupTree.getSelectionPath();
		if (selectionPath != null) {
			// The cast requires groupTree's nodes to be GroupTreeNode instances.
			controller.deleteGroupNode((GroupTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
