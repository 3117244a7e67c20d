package app.ui;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import i18n.Messages;

/**
 * Tree with drag autoscroll support.
 */
public final class ConfigTree extends JTree implements Autoscroll {
  /**
   * Initializes tree.
   */
  public ConfigTree() {
    // Starts with no model, so the whole-tree methods need one set first.
    super((TreeModel) null);
    // enable large model mode
    setLargeModel(true);
    // set selection model
    TreeSelectionModel tsm = getSelectionModel();
    // Single selection lets the actions treat getSelectionPath as the one chosen node.
    tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // add tree expand listener
    addTreeWillExpandListener(new ExpandListener(this));
    // set tree cell renderer
    setCellRenderer(new NodeCellRenderer());
  }

  /**
   * Expands or collapses the whole tree.
   * 
   * @param expand
   *          if true expands all otherwise collapses tree.
   */
  public final void setAllExpanded(boolean expand) {
    // getModel() is null until a model is set, and this line needs one.
    Object root = getModel().getRoot();
    setExpandedRecursive(new TreePath(root), expand);
  }

  /**
   * Expands the tree recursively.
   * 
   * @param path
   *          tree path
   * @param expand
   *          if true expands otherwise collapses tree.
   */
  final void setExpandedRecursive(TreePath path, boolean expand) {
    TreeModel model = getModel();
    Object node = path.getLastPathComponent();
    final int childCount = model.getChildCount(node);
    for (int i = 0; i < childCount; i++) {
      Object child = model.getChild(node, i);
      // Children are visited before the path itself, one recursion level per tree level, leaves
      // included.
      setExpandedRecursive(path.pathByAddingChild(child), expand);
    }
    if (expand) {
      expandPath(path);
    } else {
      collapsePath(path);
    }
  }

  /**
   * Creates an action that expands or collapses the whole tree.
   * 
   * @param expand
   *          if true the action expands otherwise it collapses.
   * @return action
   */
  public final Action createExpandAction(boolean expand) {
    return new ExpandCollapseAction(this, Messages.get(expand ? "action.expand" : "action.collapse"), expand);
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////
  // AUTOSCROLL SUPPORT //
  // ////////////////////

  /**
   * Define a margin considered to be autoscroll area.
   */
  private static final int M = 15;

  public final void autoscroll(Point cursorLocn) {
    Rectangle outer = getVisibleRect();

    // Shifts the view so the cursor ends M pixels inside it. With M = 15 and the visible x at 100,
    // a cursor at x = 110 moves x to 95.
    if (cursorLocn.x < (outer.x + M)) {
      // scroll left
      outer.x = cursorLocn.x - M;
    } else if (cursorLocn.x > ((outer.x + outer.width) - M)) {
      // scroll right
      outer.x = (cursorLocn.x + M) - outer.width;
    }
    if (cursorLocn.y < (outer.y + M)) {
      // scroll up
      outer.y = cursorLocn.y - M;
    } else if (cursorLocn.y > ((outer.y + outer.height) - M)) {
      // scroll down
      outer.y = (cursorLocn.y + M) - outer.height;
    }

    scrollRectToVisible(outer);
  }

  public final Insets getAutoscrollInsets() {
    Rectangle bounds = getBounds();
    Rectangle visibleRect = getVisibleRect();

    // Each inset is measured from the full bounds, so it covers the hidden part on that side plus
    // M. The scroll area is the M-wide strip inside the visible edge.
    return new Insets(visibleRect.y + M, visibleRect.x + M, bounds.height - visibleRect.height - visibleRect.y + M, bounds.width - visibleRect.width - visibleRect.x + M);
  }
}
