/*
 * Links the configuration tree with the group-address tree by drag and drop: a drag starts from
 * the selected communication object, and a drop there accepts a group node. The export flavor goes
 * to the superclass and carries the dragged object. canImport accepts a drop only if it offers
 * groupFlavor and lands on a communication object. importData runs canImport again, then reads the
 * group and hands it, with the target object, to the project.
 */
package app.ui;

import java.awt.datatransfer.DataFlavor;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import logging.Log;
import project.ConfigTransferData;
import app.project.tree.CommObjectNode;
import app.project.tree.GroupTreeNode;
import widgets.FlavorTransferHandler;

/**
 * Drags communication objects out of the configuration tree and links a group dropped on one.
 */
final class CommObjectTransferHandler extends FlavorTransferHandler {
  private MainWindow owner;
  private DataFlavor groupFlavor;

  CommObjectTransferHandler(MainWindow owner, DataFlavor exportFlavor, DataFlavor groupFlavor) {
    super(exportFlavor);
    this.owner = owner;
    this.groupFlavor = groupFlavor;
  }

  @Override
  protected final Object getDragSource() {
    // Only a CommObjectNode selection becomes drag data, wrapped in a one-element list; any other
    // selected node yields null.
    Object node = owner.configTree.getSelectionPath().getLastPathComponent();
    return node instanceof CommObjectNode ? new ConfigTransferData(Collections.singletonList((CommObjectNode) node)) : null;
  }

  @Override
  public final boolean canImport(TransferHandler.TransferSupport support) {
    if (!support.isDrop() || !support.isDataFlavorSupported(groupFlavor)) {
      return false;
    }
    // The drop mode set on the tree reports drops on rows, and a drop outside any row has a null
    // path and is refused.
    final TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
    return path != null && path.getLastPathComponent() instanceof CommObjectNode;
  }

  @Override
  public final boolean importData(TransferHandler.TransferSupport support) {
    if (!canImport(support)) {
      return false;
    }
    // canImport has just checked that this path exists and ends on a CommObjectNode, so neither
    // the path nor the later cast can fail here.
    final Object node = ((JTree.DropLocation) support.getDropLocation()).getPath().getLastPathComponent();
    try {
      final GroupTreeNode group = (GroupTreeNode) support.getTransferable().getTransferData(groupFlavor);
      owner.project.dropTransferData(group, new ConfigTransferData(Collections.singletonList((CommObjectNode) node)));
    } catch (final Exception e) {
      Log.error(e);
      return false;
    }
    return true;
  }
}
