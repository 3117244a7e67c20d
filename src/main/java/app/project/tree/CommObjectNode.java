package app.project.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import i18n.Messages;
import knx.model.params.ObjectSection;
import tree.SizeType;

/**
 * KNX communication object of an element: its size, its flags and the group addresses it is
 * linked to.
 */
public final class CommObjectNode extends ConfigTreeNode {
  private static final String FLAGS = "scrwtu";

  private final ObjectSection objectSection;
  private final int copy;

  CommObjectNode(ObjectSection objectSection, int copy) {
    super(objectSection);
    this.objectSection = objectSection;
    this.copy = copy;
    setFlags(objectSection.getDefaultFlags());
  }

  ObjectSection getObjectSection() {
    return objectSection;
  }

  /**
   * Returns which copy of a repeated object this is, from 0.
   */
  int getCopy() {
    return copy;
  }

  public String getObjectId() {
    return objectSection.getId();
  }

  /**
   * Sets the flags from their letters (s, c, r, w, t, u).
   */
  public void setFlags(String flags) {
    for (int i = 0; i < FLAGS.length(); i++) {
      char flag = FLAGS.charAt(i);
      setProperty("commObj.flag." + flag, Boolean.valueOf(flags != null && flags.indexOf(flag) >= 0));
    }
  }

  public String getFlags() {
    StringBuilder flags = new StringBuilder();
    for (int i = 0; i < FLAGS.length(); i++) {
      char flag = FLAGS.charAt(i);
      if (Boolean.TRUE.equals(getProperty("commObj.flag." + flag))) {
        flags.append(flag);
      }
    }
    return flags.toString();
  }

  public List getGroups() {
    List groups = (List) getProperty("addresses");
    return groups == null ? Collections.EMPTY_LIST : groups;
  }

  /**
   * Unlinks the object from all its groups, on both sides.
   */
  public void clearAddresses() {
    List groups = getGroups();
    for (int i = 0; i < groups.size(); i++) {
      ((GroupTreeNode) groups.get(i)).removeObject(this);
    }
    setProperty("addresses", new ArrayList());
  }

  /**
   * Links a group; the caller links the object to the group too.
   */
  public void addGroup(GroupTreeNode group) {
    if (!getGroups().contains(group)) {
      List groups = new ArrayList(getGroups());
      groups.add(group);
      setProperty("addresses", groups);
    }
  }

  public void removeGroup(GroupTreeNode group) {
    List groups = new ArrayList(getGroups());
    if (groups.remove(group)) {
      setProperty("addresses", groups);
    }
  }

  public SizeType getDatapoint() {
    return (SizeType) getProperty("size");
  }

  @Override
  public void detach() {
    List groups = getGroups();
    for (int i = 0; i < groups.size(); i++) {
      ((GroupTreeNode) groups.get(i)).removeObject(this);
    }
    super.detach();
  }

  @Override
  public String toString() {
    String label = Messages.get(getObjectId());
    ConfigTreeNode parent = (ConfigTreeNode) getParent();
    List same = parent == null ? Collections.EMPTY_LIST : parent.getObjects(getObjectId());
    return same.size() > 1 ? label + " " + (same.indexOf(this) + 1) : label;
  }
}
