/*
 * Rebuilds a whole project tree, or a single subtree, from the JSON that the companion writer
 * produces, where each node carries its section id, its parameter values, its communication
 * objects and its sub-sections. Both populate and extract read the stream, walk it with readNode
 * and then call resolvePending, because node references and scene rows can only be set once every
 * node they point to exists. Group addresses are linked on both the object and the group side
 * through the project's address book. Image parameters are collected in a map that toMap hands
 * back, keyed by their string in the document.
 */
package app.project.xml;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.FirmwareVersion;
import app.project.tree.GroupTreeNode;
import app.project.tree.ProjectTree;
import core.Project;
import geometry.Polygon;
import logging.Log;

/**
 * Reads the JSON written by JsonConfigWriter back into the configuration tree.
 */
final class JsonConfigReader implements ConfigReader {

  /**
   * Keeps the project's tree, used to resolve paths from its root section and to copy sections,
   * and its address book for linking groups.
   */
  JsonConfigReader(final InputStream in, final Project project) {
    this.in = in;
    tree = project.getProjectTree();
    addressBook = project.getAddressBook();
  }

  @Override
  public final void populate(final ConfigTreeNode node) {
    try {
      final JSONObject document = read();
      final String version = document.optString("version", null);
      try {
        // A version above the newest this program writes is refused; a missing version passes, and
        // an unparsable one makes parse throw IllegalArgumentException, turned into a
        // ConfigIoException below.
        if (FirmwareVersion.isNewer(version)) {
          throw new ConfigIoException("Later version " + version, version);
        }
      } catch (final IllegalArgumentException iae) {
        throw new ConfigIoException("Bad version " + version, version);
      }
      final JSONObject root = document.getJSONObject("root");
      // The document's root must be the same kind of section as the node being filled, so a saved
      // subtree cannot be loaded as a whole project.
      if (!node.getSectionId().equals(root.getString("section"))) {
        throw new IOException("Not a project: " + root.getString("section"));
      }
      readNode(node, root);
      // Runs only after the whole tree is read, so paths in select parameters can find nodes that
      // appear later in the document.
      resolvePending();
    } catch (final IOException exception) {
      // An IOException leaves unchanged through rethrow, although the method declares none.
      throw rethrow(exception);
    } catch (final Exception exception) {
      // Anything else, such as JSON errors, bad casts, unknown group addresses or bad numbers, is
      // wrapped in one IOException.
      throw rethrow(new IOException("Error reading project", exception));
    }
  }

  @Override
  public final void extract(final ConfigTreeNode node) {
    try {
      final JSONObject json = read();
      final String section = json.getString("section");
      ConfigTreeNode target = node;
      // A node of the same section is reset and filled in place; any other section goes through
      // replace, which only works on a slot with a type parameter.
      if (section.equals(target.getSectionId())) {
        target.reset();
      } else {
        target = replace(target, section);
      }
      readNode(target, json);
      resolvePending();
    } catch (final IOException exception) {
      throw rethrow(exception);
    } catch (final Exception exception) {
      throw rethrow(new IOException("Error reading project", exception));
    }
  }

  @Override
  public final Map toMap() {
    // Filled while reading, so it holds images only after populate or extract has run.
    return backgroundImages;
  }

  private JSONObject read() {
    // Drops references left from an earlier read that failed part way, so resolvePending acts only
    // on this document.
    pending.clear();
    return new JSONObject(new JSONTokener(new InputStreamReader(in, StandardCharsets.UTF_8)));
  }

  // params first (their triggers build objects and children), then objects, then sub-sections
  private void readNode(final ConfigTreeNode node, final JSONObject json) throws IOException {
    applyParams(node, json.getJSONObject("params"));
    applyObjects(node, json.getJSONArray("objects"));
    final JSONArray children = json.getJSONArray("children");
    for (int i = 0; i < children.length(); i++) {
      final JSONObject childJson = children.getJSONObject(i);
      final String section = childJson.getString("section");
      // Children are matched by position among sub-sections, with communication objects skipped,
      // as the writer numbers them.
      ConfigTreeNode child = sectionChildAt(node, i);
      if (child == null || !section.equals(child.getSectionId())) {
        // When the slot is missing or holds another section and the entry is of the node's
        // template section, copySection supplies the node; otherwise an existing slot is replaced,
        // and with no slot at all reading fails.
        if (section.equals(node.getTemplateId())) {
          child = tree.copySection(node);
        } else if (child != null) {
          child = replace(child, section);
        } else {
          throw new IOException("No place for " + section + " in " + node.getSectionId());
        }
      }
      readNode(child, childJson);
    }
  }

  // a component slot changes its section through its "type" parameter, which replaces the node
  private static ConfigTreeNode replace(final ConfigTreeNode node, final String section) throws IOException {
    final ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
    // Only a node with a parent and a type parameter can change section; after the type is set,
    // the parent's child at the same index is taken as the new node.
    if (parent == null || node.getParam("type") == null) {
      throw new IOException("Cannot turn " + node.getSectionId() + " into " + section);
    }
    final int index = parent.getIndex(node);
    node.setProperty("type", section);
    final ConfigTreeNode replaced = (ConfigTreeNode) parent.getChildAt(index);
    // Catches a type value that did not produce the requested section.
    if (!section.equals(replaced.getSectionId())) {
      throw new IOException("Cannot turn " + node.getSectionId() + " into " + section);
    }
    return replaced;
  }

  private void applyParams(final ConfigTreeNode node, final JSONObject params) {
    // Iterates over a copy, so the loop is unaffected if setting a parameter changes the node's
    // parameter list.
    for (final Iterator it = new ArrayList(node.getParamItems()).iterator(); it.hasNext();) {
      final ParamItem param = (ParamItem) it.next();
      final String id = param.getDefinition().getId();
      // Parameters absent from the document keep their current values.
      if (!params.has(id)) {
        continue;
      }
      final Object json = params.get(id);
      final String type = param.getDefinition().getType();
      // Scene rows are deferred and applied by resolvePending once the whole tree is read.
      if (param instanceof ParameterScene) {
        pending.add(new Object[] {node, id, json});
      } else if ("image".equals(type)) {
        // A string is an encoded image, kept for the caller to decode; any other value clears an
        // image that is already set.
        if (json instanceof String) {
          backgroundImages.put(json, param);
        } else if (param.getValue() != null) {
          node.setProperty(id, null);
        }
      } else if ("polygon".equals(type)) {
        // The polygon is edited in place rather than set as a new value.
        applyPolygon((Polygon) param.getValue(), (JSONArray) json);
      } else if ("select".equals(type)
          && (json == JSONObject.NULL || json instanceof String && ((String) json).startsWith("/"))) {
        // a node reference or "none": resolved once the whole tree is built
        pending.add(new Object[] {node, id, json});
      } else {
        final Object value = fromJson(json);
        // Unchanged values are not set again, and a type parameter already naming the node's own
        // section is skipped, since setting type can replace the node.
        if (!same(value, param.getValue()) && !("type".equals(id) && node.getSectionId().equals(value))) {
          node.setProperty(id, value);
        }
      }
    }
  }

  private static void applyPolygon(final Polygon polygon, final JSONArray points) {
    if (polygon == null) {
      return;
    }
    final List list = polygon.getPoints();
    // The document's points replace those in the polygon's own list; with no polygon they are
    // ignored.
    list.clear();
    for (int i = 0; i < points.length(); i++) {
      final JSONArray point = points.getJSONArray(i);
      list.add(new Point(point.getInt(0), point.getInt(1)));
    }
  }

  private void applyObjects(final ConfigTreeNode node, final JSONArray objects) throws IOException {
    // Counts the objects of each id already used, so repeated objects match in order: the second
    // entry with a given id goes to the second object with that id.
    final Map used = new HashMap();
    for (int i = 0; i < objects.length(); i++) {
      final JSONObject json = objects.getJSONObject(i);
      final String id = json.getString("id");
      final List list = node.getObjects(id);
      final Integer count = (Integer) used.get(id);
      final int index = count == null ? 0 : count.intValue();
      if (index < list.size()) {
        applyAddresses((CommObjectNode) list.get(index), json);
        used.put(id, Integer.valueOf(index + 1));
      } else {
        // Entries beyond the node's objects are logged and skipped rather than failing the read.
        Log.warn("No object " + id + " in " + node.getSectionId());
      }
    }
  }

  private void applyAddresses(final CommObjectNode object, final JSONObject json) throws IOException {
    // Flags missing from the document clear every flag, because setFlags treats null as no
    // letters.
    object.setFlags(json.optString("flags", null));
    // Old links are dropped on both sides first, so the object ends up with exactly the document's
    // addresses.
    object.clearAddresses();
    final String addresses = json.optString("addresses", "");
    if (addresses.length() == 0) {
      return;
    }
    final String[] items = addresses.split(",");
    for (int i = 0; i < items.length; i++) {
      final String item = items[i].trim();
      final GroupTreeNode group;
      // an "i" prefix marks an internal address
      if (item.startsWith("i")) {
        // For example "i5" looks up number 5 among the internal groups; findGroup throws for an
        // unknown number, which populate and extract wrap as an IOException.
        group = addressBook.findGroup(null, Integer.parseInt(item.substring(1)));
      } else {
        // For example "1/2/3" becomes (1 << 11) | (2 << 8) | 3 = 2563; -1 means the text is no
        // valid address.
        final int address = GroupTreeNode.parseAddress(item);
        if (address < 0) {
          throw new IOException("Bad group address " + item);
        }
        group = addressBook.findGroupByAddress(address);
      }
      // The link is made on both sides, as addGroup leaves the group side to its caller.
      object.addGroup(group);
      group.addObject(object);
    }
  }

  private void resolvePending() {
    for (final Iterator it = pending.iterator(); it.hasNext();) {
      final Object[] entry = (Object[]) it.next();
      final ConfigTreeNode node = (ConfigTreeNode) entry[0];
      final String id = (String) entry[1];
      final ParamItem param = node.getParam(id);
      if (param instanceof ParameterScene) {
        applySceneRows((ParameterScene) param, (JSONArray) entry[2]);
        continue;
      }
      final List options = param.getOptions();
      // A select whose options are tree nodes holds references; its path string is resolved only
      // then, or when the parameter has no options at all.
      final boolean references = !options.isEmpty() && options.get(0) instanceof ConfigTreeNode;
      Object value = fromJson(entry[2]);
      if (value instanceof String && (references || options.isEmpty())) {
        value = resolve((String) value);
      }
      if (value == null && references) {
        // the first option of a reference list is the "none" entry
        value = options.get(0);
      }
      if (!same(value, param.getValue())) {
        node.setProperty(id, value);
      }
    }
    // Cleared so a later read starts without these entries.
    pending.clear();
  }

  private static void applySceneRows(final ParameterScene scene, final JSONArray rows) {
    // Every row is switched off first so that only rows marked as participating end up enabled;
    // document rows beyond the scene's item count are ignored.
    scene.disableAll();
    for (int row = 0; row < rows.length() && row < scene.getItemCount(); row++) {
      final JSONObject json = rows.getJSONObject(row);
      if (json.optBoolean("participates")) {
        scene.enableItem(row);
      }
      // The value is restored even for rows that do not take part.
      scene.setValue(row, fromJson(json.opt("value")));
    }
  }

  // the path holds the indexes among the sub-sections (objects left out) from the root down
  private ConfigTreeNode resolve(final String path) {
    // For example "/2/0" takes the third sub-section of the root section, then its first; the
    // empty part before the leading slash is skipped, and an index past the end gives null, which
    // ends the walk.
    ConfigTreeNode node = tree.getRootSection();
    final String[] indexes = path.split("/");
    for (int i = 0; i < indexes.length && node != null; i++) {
      if (indexes[i].length() > 0) {
        node = sectionChildAt(node, Integer.parseInt(indexes[i]));
      }
    }
    return node;
  }

  private static ConfigTreeNode sectionChildAt(final ConfigTreeNode node, final int index) {
    int count = 0;
    for (final Enumeration e = node.children(); e.hasMoreElements();) {
      final Object child = e.nextElement();
      // Communication objects do not count, matching sectionIndex in the writer.
      if (!(child instanceof CommObjectNode)) {
        if (count == index) {
          return (ConfigTreeNode) child;
        }
        count++;
      }
    }
    return null;
  }

  private static Object fromJson(final Object json) {
    if (json == null || json == JSONObject.NULL) {
      return null;
    }
    // An object with a date key is a Date stored as milliseconds; other values, including other
    // nested objects, come back as parsed.
    if (json instanceof JSONObject && ((JSONObject) json).has("date")) {
      return new Date(((JSONObject) json).getLong("date"));
    }
    return json;
  }

  private static boolean same(final Object a, final Object b) {
    return a == null ? b == null : a.equals(b);
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The cast is unchecked at run time, so a checked exception escapes undeclared; the return
    // type only lets callers write throw.
    throw (T) thrown;
  }

  private final InputStream in;
  private final ProjectTree tree;
  private final GroupTreeNode addressBook;
  /**
   * Image parameters, keyed by their encoded string in the document.
   */
  private final Map backgroundImages = new HashMap();
  /**
   * Entries of node, parameter id and raw JSON value that wait until the tree is complete.
   */
  private final List pending = new ArrayList();

}
