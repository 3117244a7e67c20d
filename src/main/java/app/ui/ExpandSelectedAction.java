/*
 * Swing action that asks the main window to expand the configuration tree's selected node, and
 * does nothing when nothing is selected.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class ExpandSelectedAction extends AbstractAction {
	private MainWindow controller;

	ExpandSelectedAction(MainWindow controller, String name, Icon icon) {
		super(name, icon);
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.configTree.getSelectionPath();
		if (selectionPath != null) {
			// The cast requires configTree nodes to be ConfigTreeNode instances.
			controller.expandNode((ConfigTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
