/*
 * Mirrors the physical-tree listener: a new selection clears the groupTree selection and reports
 * the node to the main window as selected.
 */
package app.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class ProgramTreeSelectionListener implements TreeSelectionListener {
	private MainWindow controller;

	ProgramTreeSelectionListener(MainWindow controller) {
		this.controller = controller;
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		final TreePath selectionPath = e.getNewLeadSelectionPath();
		ConfigTreeNode selectionNode = null;
		if (selectionPath != null) {
			selectionNode = (ConfigTreeNode) selectionPath.getLastPathComponent();
			// Clearing first lets this listener's setSelectedNode call run last, so it wins over
			// anything the groupTree listener reports for the clear.
			controller.groupTree.clearSelection();
		}
		controller.setSelectedNode(selectionNode);
	}
}
