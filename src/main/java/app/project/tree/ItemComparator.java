/*
 * Orders element nodes for a list: any node of section "entityType.none" sorts before all others,
 * and the rest sort by their place among same-kind siblings.
 */
package app.project.tree;

import java.util.Comparator;

/**
 * Orders a list of items by position, keeping the "none" entry first.
 */
final class ItemComparator implements Comparator {
  private final ProjectTree tree;

  ItemComparator(ProjectTree tree) {
    this.tree = tree;
  }

  public int compare(Object o1, Object o2) {
    ConfigTreeNode first = (ConfigTreeNode) o1;
    ConfigTreeNode second = (ConfigTreeNode) o2;
    boolean firstIsNone = "entityType.none".equals(first.getSectionId());
    boolean secondIsNone = "entityType.none".equals(second.getSectionId());
    if (firstIsNone || secondIsNone) {
      // Two "none" entries compare equal, and a single one comes first.
      return firstIsNone == secondIsNone ? 0 : (firstIsNone ? -1 : 1);
    }
    // Nodes with different parents can share a position and so compare equal.
    return first.getPosition() - second.getPosition();
  }
}
