package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import app.project.tree.ConfigTreeNode;

/**
 * Tree cell renderer with node icons.
 */
final class NodeCellRenderer extends DefaultTreeCellRenderer {
  /**
   * Selection color.
   */
  private Color selectionColor;

  /**
   * Tree cell renderer.
   */
  NodeCellRenderer() {
    super();
    // Read once at construction, so a later look-and-feel change is not picked up.
    selectionColor = UIManager.getColor("Tree.selectionBackground");
  }

  /**
   * Sets the node icon and, for a selected node, the colors depending on
   * whether the tree has focus.
   */
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The base setup runs first, and the icon and colors below override it.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    setIcon(IconRegistry.getSectionIcon((ConfigTreeNode) value));
    if (sel) {
      // A selected cell without focus uses system text and control colors, so it looks inactive.
      // With focus, it uses the saved selection color.
      if (!hasFocus) {
        setForeground(SystemColor.textText);
      }
      setBackgroundSelectionColor(hasFocus ? selectionColor : SystemColor.control);
    }
    return this;
  }
}
