/*
 * Serializes the configuration tree to JSON nested the way the companion reader expects: each node
 * gives its section id, a params object keyed by parameter id, an objects array of communication
 * objects and a children array of sub-sections. write wraps the root together with the firmware
 * version, while writeNode emits one subtree alone. toJsonValue turns values into JSON types:
 * references to other nodes become index paths, images are encoded through the writer context, and
 * dates become an object holding milliseconds.
 */
package app.project.xml;

import java.awt.Point;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import com.jalrerio.knxview.config.util.BackgroundImage;
import com.jalrerio.knxview.config.util.WriterContext;
import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.FirmwareVersion;
import app.project.tree.GroupTreeNode;
import geometry.Polygon;

/**
 * Writes the configuration tree as JSON: every node with its section id, its parameter values,
 * its communication objects and its sub-sections.
 */
final class JsonConfigWriter implements ConfigWriter {

  JsonConfigWriter(final Writer out, final WriterContext ctx) {
    this.out = out;
    this.ctx = ctx;
  }

  @Override
  public final void write(final ConfigTreeNode node, final FirmwareVersion version) throws IOException {
    final JSONObject document = new JSONObject();
    document.put("version", version.getVersion());
    document.put("root", toJson(node));
    // The writer is flushed but not closed, so the caller can keep using it.
    document.write(out);
    out.flush();
  }

  @Override
  public final void writeNode(final ConfigTreeNode node) throws IOException {
    toJson(node).write(out);
    out.flush();
  }

  private JSONObject toJson(final ConfigTreeNode node) throws IOException {
    final JSONObject json = new JSONObject();
    json.put("section", node.getSectionId());
    final JSONObject params = new JSONObject();
    for (final Iterator it = node.getParamItems().iterator(); it.hasNext();) {
      final ParamItem param = (ParamItem) it.next();
      // Scene parameters are written as rows, every other parameter as a single value.
      params.put(param.getDefinition().getId(), param instanceof ParameterScene
          ? sceneRows((ParameterScene) param) : toJsonValue(param.getValue()));
    }
    json.put("params", params);
    final JSONArray objects = new JSONArray();
    final JSONArray children = new JSONArray();
    // One pass splits children by kind while keeping their order, so the reader can match objects
    // and sub-sections by position.
    for (final Enumeration e = node.children(); e.hasMoreElements();) {
      final ConfigTreeNode child = (ConfigTreeNode) e.nextElement();
      if (child instanceof CommObjectNode) {
        objects.put(objectJson((CommObjectNode) child));
      } else {
        children.put(toJson(child));
      }
    }
    json.put("objects", objects);
    json.put("children", children);
    return json;
  }

  private static JSONObject objectJson(final CommObjectNode object) {
    final JSONObject json = new JSONObject();
    json.put("id", object.getObjectId());
    json.put("flags", object.getFlags());
    final StringBuilder addresses = new StringBuilder();
    for (final Iterator it = object.getGroups().iterator(); it.hasNext();) {
      final GroupTreeNode group = (GroupTreeNode) it.next();
      if (addresses.length() > 0) {
        addresses.append(',');
      }
      // Internal groups are written as i plus their number and external ones as main/middle/group,
      // e.g. 2563 becomes 1/2/3, joined with commas.
      addresses.append(group.isInternal() ? "i" + group.getAddress() : GroupTreeNode.formatAddress(group.getAddress()));
    }
    json.put("addresses", addresses.toString());
    return json;
  }

  // one entry per scene object: whether it takes part in the scene, and its value
  private JSONArray sceneRows(final ParameterScene scene) throws IOException {
    final JSONArray rows = new JSONArray();
    for (int row = 0; row < scene.getItemCount(); row++) {
      final JSONObject json = new JSONObject();
      // Whether the row takes part comes from isEditable, and the reader restores it through
      // enableItem.
      json.put("participates", scene.isEditable(row));
      json.put("value", toJsonValue(scene.getValue(row)));
      rows.put(json);
    }
    return rows;
  }

  private Object toJsonValue(final Object value) throws IOException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof Number) {
      return value;
    }
    if (value instanceof ConfigTreeNode) {
      final String path = pathOf((ConfigTreeNode) value);
      // A reference with no path, the none entry or a node without a parent, is written as null.
      return path != null ? path : JSONObject.NULL;
    }
    if (value instanceof Polygon) {
      final JSONArray points = new JSONArray();
      for (final Iterator it = ((Polygon) value).getPoints().iterator(); it.hasNext();) {
        final Point point = (Point) it.next();
        points.put(new JSONArray().put(point.x).put(point.y));
      }
      return points;
    }
    if (value instanceof BackgroundImage) {
      // The writer context turns the image into the value stored in the document; the reader hands
      // that string back through its map.
      return ctx.encode((BackgroundImage) value);
    }
    if (value instanceof Date) {
      // Wrapped in an object so the reader can tell a date from a plain number.
      return new JSONObject().put("date", ((Date) value).getTime());
    }
    // Any other value falls back to its string form, which the reader keeps as a plain string.
    return value.toString();
  }

  // "/i/j/..." with the indexes among the sub-sections (objects left out) from the root down;
  // null for the "none" entry and for nodes outside the tree
  private static String pathOf(final ConfigTreeNode node) {
    if ("entityType.none".equals(node.getSectionId())) {
      return null;
    }
    final StringBuilder path = new StringBuilder();
    ConfigTreeNode current = node;
    while (current.getParent() != null) {
      final ConfigTreeNode parent = (ConfigTreeNode) current.getParent();
      // For example the first sub-section of the root's third sub-section gives "/2/0"; the root
      // itself adds nothing and yields null below.
      path.insert(0, "/" + sectionIndex(parent, current));
      current = parent;
    }
    return path.length() > 0 ? path.toString() : null;
  }

  private static int sectionIndex(final ConfigTreeNode parent, final ConfigTreeNode child) {
    int index = 0;
    for (final Enumeration e = parent.children(); e.hasMoreElements();) {
      final Object sibling = e.nextElement();
      if (sibling == child) {
        return index;
      }
      // Objects do not advance the index, matching sectionChildAt in the reader.
      if (!(sibling instanceof CommObjectNode)) {
        index++;
      }
    }
    return -1;
  }

  private final Writer out;
  private final WriterContext ctx;

}
