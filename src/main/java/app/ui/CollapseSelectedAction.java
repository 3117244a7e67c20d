/*
 * Swing action that asks the main window to collapse the configuration tree's selected node, and
 * does nothing when nothing is selected.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class CollapseSelectedAction extends AbstractAction {
	private MainWindow controller;

	/**
	 * This constructor sets no name or icon.
	 */
	CollapseSelectedAction(MainWindow controller) {
		this.controller = controller;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(final ActionEvent e) {
		final TreePath selectionPath = controller.configTree.getSelectionPath();
		if (selectionPath != null) {
			controller.collapseNode((ConfigTreeNode) selectionPath.getLastPathComponent());
		}
	}
}
