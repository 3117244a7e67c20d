package app.project.tree;

import java.util.ArrayList;
import java.util.List;

import device.Platform;

/**
 * Undo history of the project tree: the elements added and removed and the platforms set, in
 * order, after the platform it started with.
 */
public final class History {
  private final List entries = new ArrayList();

  public History(Platform initialPlatform) {
    record(initialPlatform);
  }

  /**
   * Forgets every change but the platform in force.
   */
  public void clear() {
    Object[] platform = null;
    for (int i = 0; i < entries.size(); i++) {
      Object[] entry = (Object[]) entries.get(i);
      if ("platform".equals(entry[0])) {
        platform = entry;
      }
    }
    entries.clear();
    entries.add(platform);
  }

  public void record(ConfigTreeNode added) {
    entries.add(new Object[] {"added", added});
  }

  public void record(ConfigTreeNode parent, ConfigTreeNode removed) {
    entries.add(new Object[] {"removed", parent, removed});
  }

  public void record(Platform platform) {
    entries.add(new Object[] {"platform", platform});
  }
}
