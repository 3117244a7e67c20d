/*
 * Swing action that passes the group tree's selected node to the main window for editing, and
 * ignores the action when nothing is selected.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.project.tree.GroupTreeNode;

final class EditSelectedAction extends AbstractAction {
	private MainWindow controller;

	EditSelectedAction(MainWindow controller, String name, Icon icon) {
		super(name, icon);
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.groupTree.getSelectionPath();
		if (selectionPath != null) {
			// The cast requires every selectable groupTree node to be a GroupTreeNode.
			controller.editGroupNode((GroupTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
