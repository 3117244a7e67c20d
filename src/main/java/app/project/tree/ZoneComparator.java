package app.project.tree;

import java.util.Comparator;

/**
 * Orders the targets of map areas: "none" first, then the maps, then the zones, each by
 * position.
 */
final class ZoneComparator implements Comparator {
  private final ProjectTree tree;

  ZoneComparator(ProjectTree tree) {
    this.tree = tree;
  }

  public int compare(Object o1, Object o2) {
    ConfigTreeNode first = (ConfigTreeNode) o1;
    ConfigTreeNode second = (ConfigTreeNode) o2;
    if (first == second) {
      return 0;
    }
    // Ranks are 0 for "none", 1 for maps and 2 for zones.
    int rank = rank(first) - rank(second);
    if (rank != 0) {
      return rank;
    }
    // Positions are compared only within the same rank.
    int position = first.getPosition() - second.getPosition();
    if (position != 0) {
      return position;
    }
    // distinct nodes are never equal, or the sorted set would drop one of them
    return System.identityHashCode(first) < System.identityHashCode(second) ? -1 : 1;
  }

  private static int rank(ConfigTreeNode node) {
    String sectionId = node.getSectionId();
    if ("entityType.none".equals(sectionId)) {
      return 0;
    }
    // Anything that is neither "none" nor a map ranks as a zone.
    return "sectionId.map".equals(sectionId) ? 1 : 2;
  }
}
