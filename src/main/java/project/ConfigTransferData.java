package project;

import java.util.ArrayList;
import java.util.List;

import app.project.tree.CommObjectNode;

/**
 * Communication objects dragged from the configuration tree onto a group address.
 */
public final class ConfigTransferData {
  private final List<CommObjectNode> objects = new ArrayList<CommObjectNode>();

  public ConfigTransferData(List<CommObjectNode> objects) {
    // Copies the given elements, so later changes to the caller's list do not show here. The
    // getter returns this internal list.
    this.objects.addAll(objects);
  }

  public List<CommObjectNode> getObjects() {
    return objects;
  }
}
