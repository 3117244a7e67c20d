package app.project.tree;

import java.util.ArrayList;
import java.util.List;

import i18n.Messages;

/**
 * Node of the group-address tree: the root, the external and internal containers, a main or
 * middle group, or a group address that communication objects are linked to.
 */
public final class GroupTreeNode extends ConfigTreeNode {
  private String name;
  private int address;
  private final List linkedObjects = new ArrayList();

  /**
   * Creates a node; the address of an external group is the 16-bit KNX address, that of a
   * main or middle group or of an internal address its own number.
   */
  public GroupTreeNode(String sectionId, String name, int address) {
    super(sectionId);
    this.name = name;
    this.address = address;
  }

  /**
   * Creates the root of an empty address book, holding the external and internal addresses.
   */
  public static GroupTreeNode createRoot() {
    GroupTreeNode root = new GroupTreeNode("group.root", null, 0);
    root.add(new GroupTreeNode("group.externals", null, 0));
    root.add(new GroupTreeNode("group.internals", null, 0));
    return root;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    refreshName();
  }

  public int getAddress() {
    return address;
  }

  public void setAddress(int address) {
    this.address = address;
    refreshName();
  }

  public boolean isInternal() {
    return "group.internal".equals(getSectionId());
  }

  /**
   * Tells whether the node is a group address, which can be dragged and linked.
   */
  public boolean isMovable() {
    return isInternal() || "group.external".equals(getSectionId());
  }

  public void addObject(CommObjectNode object) {
    if (!linkedObjects.contains(object)) {
      linkedObjects.add(object);
    }
  }

  public void removeObject(CommObjectNode object) {
    linkedObjects.remove(object);
  }

  public List getLinkedObjects() {
    return new ArrayList(linkedObjects);
  }

  public GroupTreeNode getExternals() {
    return (GroupTreeNode) getRoot().getChildAt(0);
  }

  public GroupTreeNode getInternals() {
    return (GroupTreeNode) getRoot().getChildAt(1);
  }

  /**
   * Returns the external group address with the given 16-bit address.
   */
  public GroupTreeNode findGroupByAddress(int groupAddress) {
    GroupTreeNode group = find(getExternals(), "group.external", groupAddress);
    if (group == null) {
      throw new IllegalArgumentException("Unknown group address " + formatAddress(groupAddress));
    }
    return group;
  }

  /**
   * Returns the group with the given number below a node; a null scope is the internal
   * addresses.
   */
  public GroupTreeNode findGroup(GroupTreeNode scope, int number) {
    GroupTreeNode group = scope == null ? find(getInternals(), "group.internal", number)
        : find(scope, null, number);
    if (group == null) {
      throw new IllegalArgumentException("Unknown group i" + number);
    }
    return group;
  }

  private static GroupTreeNode find(GroupTreeNode node, String sectionId, int number) {
    for (int i = 0; i < node.getChildCount(); i++) {
      GroupTreeNode child = (GroupTreeNode) node.getChildAt(i);
      if ((sectionId == null || sectionId.equals(child.getSectionId())) && child.address == number) {
        return child;
      }
      GroupTreeNode found = sectionId == null ? null : find(child, sectionId, number);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Formats a 16-bit group address as main/middle/group.
   */
  public static String formatAddress(int groupAddress) {
    return ((groupAddress >> 11) & 0x1f) + "/" + ((groupAddress >> 8) & 0x7) + "/" + (groupAddress & 0xff);
  }

  /**
   * Parses a three-level (main/middle/group) or two-level (main/group) address; -1 when it is
   * not one.
   */
  public static int parseAddress(String text) {
    String[] parts = text.trim().split("/");
    try {
      if (parts.length == 3) {
        int main = Integer.parseInt(parts[0]);
        int middle = Integer.parseInt(parts[1]);
        int group = Integer.parseInt(parts[2]);
        if (main >= 0 && main < 32 && middle >= 0 && middle < 8 && group >= 0 && group < 256) {
          return (main << 11) | (middle << 8) | group;
        }
      } else if (parts.length == 2) {
        int main = Integer.parseInt(parts[0]);
        int group = Integer.parseInt(parts[1]);
        if (main >= 0 && main < 32 && group >= 0 && group < 2048) {
          return (main << 11) | group;
        }
      }
    } catch (NumberFormatException e) {
      return -1;
    }
    return -1;
  }

  @Override
  public void detach() {
    for (int i = 0; i < linkedObjects.size(); i++) {
      ((CommObjectNode) linkedObjects.get(i)).removeGroup(this);
    }
    linkedObjects.clear();
    super.detach();
  }

  @Override
  public String toString() {
    String sectionId = getSectionId();
    String text = name == null ? "" : " " + name;
    if ("group.external".equals(sectionId)) {
      return formatAddress(address) + text;
    } else if ("group.intermediate".equals(sectionId)) {
      return ((GroupTreeNode) getParent()).getAddress() + "/" + address + text;
    } else if ("group.main".equals(sectionId)) {
      return address + text;
    } else if (isInternal()) {
      return "i" + address + text;
    }
    return Messages.get(sectionId);
  }
}
