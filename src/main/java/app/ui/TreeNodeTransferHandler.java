/*
 * Drag-and-drop handler for the group tree. The export flavor goes to FlavorTransferHandler, and
 * the drag source is the selected group node. Drops are accepted only in the import flavor, onto a
 * movable GroupTreeNode. importData repeats that check, pulls ConfigTransferData from the
 * transferable, and hands it to the project.
 */
package app.ui;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import logging.Log;
import project.ConfigTransferData;
import app.project.tree.GroupTreeNode;
import widgets.FlavorTransferHandler;

final class TreeNodeTransferHandler extends FlavorTransferHandler {
  private MainWindow controller;
  /**
   * This is the import flavor. The export flavor lives in the superclass.
   */
  private DataFlavor transferFlavor;

  TreeNodeTransferHandler(MainWindow controller, DataFlavor exportFlavor,
      DataFlavor importFlavor) {
    super(exportFlavor);
    this.controller = controller;
    transferFlavor = importFlavor;
  }

  @Override
  protected final Object getDragSource() {
    // This assumes groupTree has a selection.
    GroupTreeNode node =
        (GroupTreeNode) controller.groupTree.getSelectionPath().getLastPathComponent();
    // An immovable node yields null instead of a drag source.
    return node.isMovable() ? node : null;
  }

  @Override
  public final boolean canImport(TransferHandler.TransferSupport support) {
    // only allow for drops
    if (!support.isDrop()) {
      // Non-drop transfers such as paste are rejected.
      return false;
    }

    // only allow for the accepted flavor
    if (!support.isDataFlavorSupported(transferFlavor)) {
      return false;
    }

    // get the drop path
    final JTree.DropLocation dr = (JTree.DropLocation) support.getDropLocation();
    final TreePath path = dr.getPath();
    if (path == null) {
      return false;
    }

    final Object targetNode = path.getLastPathComponent();
    // A target that is not a GroupTreeNode, or one that is immovable, rejects the drop.
    if ((targetNode instanceof GroupTreeNode) && ((GroupTreeNode) targetNode).isMovable()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final boolean importData(TransferHandler.TransferSupport support) {
    // The check is repeated so that the casts below can rely on a drop location, a path and a
    // GroupTreeNode target.
    if (!canImport(support)) {
      return false;
    }

    // fetch the drop location
    final JTree.DropLocation dr = (JTree.DropLocation) support.getDropLocation();
    final TreePath path = dr.getPath();

    // fetch the group target node
    final GroupTreeNode targetNode = (GroupTreeNode) path.getLastPathComponent();

    // fetch the data to be dropped
    try {
      final ConfigTransferData data =
          (ConfigTransferData) support.getTransferable().getTransferData(transferFlavor);
      // and drop it in project
      controller.project.dropTransferData(targetNode, data);
    } catch (final Exception e) {
      // Any failure while reading the data or dropping it is logged and reported as a failed
      // import.
      Log.error(e);
      return false;
    }
    return true;
  }
}
