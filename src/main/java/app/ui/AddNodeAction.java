/*
 * Swing action that asks the main window to add a node under the configuration tree's selected
 * node, and does nothing when no node is selected.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class AddNodeAction extends AbstractAction {
	private MainWindow controller;

	AddNodeAction(MainWindow controller, String name, Icon icon) {
		super(name, icon);
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.configTree.getSelectionPath();
		if (selectionPath != null) {
			// The cast requires every node in configTree's model to be a ConfigTreeNode.
			controller.addNode((ConfigTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
