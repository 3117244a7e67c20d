/*
 * When a node is selected in the tree this listener watches, it clears the configTree selection
 * and reports the node to the main window as the selected node.
 */
package app.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class PhysicalTreeSelectionListener implements TreeSelectionListener {
  private MainWindow controller;

  PhysicalTreeSelectionListener(MainWindow controller) {
    this.controller = controller;
  }

  @Override
  public final void valueChanged(TreeSelectionEvent e) {
    TreePath selectionPath = e.getNewLeadSelectionPath();
    ConfigTreeNode selectionNode = null;
    // A null path, meaning the selection was cleared, leaves the other tree untouched and reports
    // null.
    if (selectionPath != null) {
      selectionNode = (ConfigTreeNode) selectionPath.getLastPathComponent();
      // Clearing the other tree comes before setSelectedNode, so any listener that reacts to the
      // clear cannot override this node.
      controller.configTree.clearSelection();
    }
    controller.setSelectedNode(selectionNode);
  }
}
