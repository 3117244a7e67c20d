package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.project.tree.GroupTreeNode;

final class RemoveSelectedAction extends AbstractAction {
	private MainController controller;

	RemoveSelectedAction(MainController controller) {
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.physicalTree.getSelectionPath();
		if (selectionPath != null) {
			controller.removeGroupNode(
			  (GroupTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
