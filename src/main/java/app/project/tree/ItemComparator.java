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
    ConfigTreeNode node1 = (ConfigTreeNode) o1;
    ConfigTreeNode node2 = (ConfigTreeNode) o2;
    boolean none1 = "entityType.none".equals(node1.getSectionId());
    boolean none2 = "entityType.none".equals(node2.getSectionId());
    if (none1 || none2) {
      return none1 == none2 ? 0 : (none1 ? -1 : 1);
    }
    return node1.getPosition() - node2.getPosition();
  }
}
