package app.project.tree;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import device.Platform;

/**
 * Number of elements of each kind in a project, and the limits of its platform.
 */
public final class ResourceCounts {
  private static final String[] LOGIC_SECTIONS = {
    "sectionId.logicGate", "sectionId.multiplexer", "sectionId.delayer", "sectionId.comparator",
    "sectionId.converter", "sectionId.arithmeticFunc",
  };

  // section id -> limit of the platforms that have the element
  private static final Object[][] LIMITS = {
    {"sectionId.scene", 64}, {"sectionId.sceneObj", 128},
    {"sectionId.timerChannel", 32}, {"sectionId.alarm", 32}, {"sectionId.psimObj", 32},
    {"sectionId.logic", 64}, {"sectionId.emailNotification", 32}, {"sectionId.gsmAction", 32},
    {"sectionId.gsmNotification", 32}, {"sectionId.doorStation", 8}, {"sectionId.phonebookEntry", 32},
    {"sectionId.camera", 8}, {"sectionId.sharedVarObj", 64},
  };

  private final Map counts = new HashMap();
  private final Platform platform;

  ResourceCounts(ConfigTreeNode root, Platform platform) {
    this.platform = platform;
    count(root);
    int logic = 0;
    for (String sectionId : LOGIC_SECTIONS) {
      logic += getCount(sectionId);
    }
    counts.put("sectionId.logic", Integer.valueOf(logic));
  }

  private void count(ConfigTreeNode node) {
    Integer count = (Integer) counts.get(node.getSectionId());
    counts.put(node.getSectionId(), Integer.valueOf(count == null ? 1 : count.intValue() + 1));
    Enumeration children = node.children();
    while (children.hasMoreElements()) {
      count((ConfigTreeNode) children.nextElement());
    }
  }

  /**
   * Number of elements of a section type; for "sectionId.logic", of all logic functions.
   */
  public int getCount(String sectionId) {
    Integer count = (Integer) counts.get(sectionId);
    return count == null ? 0 : count.intValue();
  }

  /**
   * Maximum number of elements of a section type on the platform of the project.
   */
  public int getLimit(String sectionId) {
    if ("sectionId.zone".equals(sectionId)) {
      return platform.getZoneCount();
    } else if ("sectionId.map".equals(sectionId)) {
      return platform.getMapCount();
    } else if ("sectionId.page".equals(sectionId)) {
      return platform.getZoneCount() * 16;
    } else if ("sectionId.camera".equals(sectionId) && !platform.supportsCameras()
        || "sectionId.doorStation".equals(sectionId) && !platform.supportsDoorPhone()
        || "sectionId.phonebookEntry".equals(sectionId) && !platform.supportsTelephony()
        || "sectionId.sharedVarObj".equals(sectionId) && !platform.supportsSharedVars()) {
      return 0;
    }
    for (Object[] limit : LIMITS) {
      if (limit[0].equals(sectionId)) {
        return (Integer) limit[1];
      }
    }
    return 0;
  }
}
