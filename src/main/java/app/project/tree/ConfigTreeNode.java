package app.project.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.jalrerio.knxview.config.model.params.ParamItem;
import core.Project;
import expression.ExpressionSupport;
import i18n.Messages;
import knx.model.params.ModelLoader;
import knx.model.params.ObjectSection;
import knx.model.params.Parameter;
import knx.model.params.Section;

/**
 * Element of the project: a section of the model with its parameters, its communication
 * objects (its first children) and its sub-sections.
 */
public class ConfigTreeNode extends DefaultMutableTreeNode {
  private final String sectionId;
  private final Section section;
  /**
   * Kept in model order: the "if" conditions are evaluated in this order and objects are gathered
   * in it before sorting.
   */
  private final Map params = new LinkedHashMap();
  // parameter id -> parameters that depend on it, with the key each was bound with
  private final Map dependants = new HashMap();
  private final List listeners = new ArrayList();
  // parameter definition -> how many copies of its objects exist
  private final Map objectCounts = new HashMap();
  private String componentId;
  private boolean building;

  /**
   * Builds an element of a model section: its parameters and its objects, and applies the
   * triggers of their initial values. Sub-sections are added by the model loader.
   */
  public ConfigTreeNode(Section section) {
    this.section = section;
    this.sectionId = section.getType();
    ModelLoader loader = section.getLoader();
    // Until building is cleared below, isBuilding reports true while parameters are resolved and
    // their conditions first evaluated.
    building = true;
    for (Iterator iter = section.getParameters().iterator(); iter.hasNext();) {
      Parameter def = (Parameter) iter.next();
      // A repeated id replaces the earlier item but keeps the earlier item's place in the map's
      // order.
      params.put(def.getId(), loader.resolveParameter(this, def));
    }
    // conditions may read parameters defined after them
    for (Iterator iter = params.values().iterator(); iter.hasNext();) {
      ((ParamItem) iter.next()).onChange(this, null, "if");
    }
    building = false;
    // Objects are made only once building is over and every condition has been evaluated, so they
    // follow the final enabled states.
    updateObjects();
    // Iterates over a snapshot, so each trigger runs once for each parameter present at this
    // point.
    for (Iterator iter = new ArrayList(params.values()).iterator(); iter.hasNext();) {
      ParamItem item = (ParamItem) iter.next();
      loader.notifyBehavior(item.getDefinition().getTrigger(), item);
    }
  }

  /**
   * Builds an element that does not come from the model, such as a group address.
   */
  protected ConfigTreeNode(String sectionId) {
    // Such an element has no parameters, getTemplateId returns null for it and toString shows its
    // label without a number.
    this.section = null;
    this.sectionId = sectionId;
  }

  public final Section getSection() {
    return section;
  }

  public final String getSectionId() {
    return sectionId;
  }

  /**
   * Tells whether the element is still being built; its parameters tell nobody of their
   * changes until it is.
   */
  public final boolean isBuilding() {
    return building;
  }

  /**
   * Returns the sub-sections by section id.
   */
  public final Map getSectionMap() {
    // Sections sharing an id leave only the last one in the map, at the place of the first.
    Map map = new LinkedHashMap();
    for (int i = 0; i < getChildCount(); i++) {
      ConfigTreeNode child = (ConfigTreeNode) getChildAt(i);
      if (!(child instanceof CommObjectNode)) {
        map.put(child.getSectionId(), child);
      }
    }
    return map;
  }

  public final ParamItem getParam(String id) {
    return (ParamItem) params.get(id);
  }

  public final int getParamCount() {
    return params.size();
  }

  public final List getParamItems() {
    return new ArrayList(params.values());
  }

  /**
   * Returns the value of a parameter, or null when the element has no such parameter or its
   * condition does not hold.
   */
  public final Object getProperty(String id) {
    ParamItem item = getParam(id);
    // A disabled parameter reads as null, the same as a missing one.
    return item != null && item.isEnabled() ? item.getValue() : null;
  }

  public final void setProperty(String id, Object value) {
    ParamItem item = getParam(id);
    if (item == null) {
      // Unlike getProperty, this also sets a parameter whose condition does not hold.
      throw new IllegalArgumentException("No parameter " + id + " in " + sectionId);
    }
    item.setValue(value);
  }

  public final CommObjectNode getCommObject(String objId) {
    // With several copies of an object, the first child in order is returned.
    for (int i = 0; i < getChildCount(); i++) {
      Object child = getChildAt(i);
      if (child instanceof CommObjectNode && ((CommObjectNode) child).getObjectId().equals(objId)) {
        return (CommObjectNode) child;
      }
    }
    return null;
  }

  public final List getObjects(String objId) {
    List objects = new ArrayList();
    for (int i = 0; i < getChildCount(); i++) {
      Object child = getChildAt(i);
      if (child instanceof CommObjectNode && ((CommObjectNode) child).getObjectId().equals(objId)) {
        objects.add(child);
      }
    }
    return objects;
  }

  /**
   * Copies share an object id, so the last copy is kept, at the place of the first.
   */
  public final Map getObjectMap() {
    Map map = new LinkedHashMap();
    for (int i = 0; i < getChildCount(); i++) {
      Object child = getChildAt(i);
      if (child instanceof CommObjectNode) {
        map.put(((CommObjectNode) child).getObjectId(), child);
      }
    }
    return map;
  }

  /**
   * Returns the 1-based place among the siblings of the same kind (objects or sections).
   */
  public final int getPosition() {
    // A root element has no place and gets 0.
    TreeNode parent = getParent();
    if (parent == null) {
      return 0;
    }
    // Counts same-kind siblings up to and including this one. With children [obj, obj, secA,
    // secB], secB gets 2 and the second obj gets 2.
    int position = 0;
    for (int i = 0; i < parent.getChildCount(); i++) {
      TreeNode child = parent.getChildAt(i);
      if ((child instanceof CommObjectNode) == (this instanceof CommObjectNode)) {
        position++;
      }
      if (child == this) {
        break;
      }
    }
    return position;
  }

  /**
   * Returns the section id of the elements that can be added to this one, or null.
   */
  public final String getTemplateId() {
    Section template = section == null ? null : section.getLoader().getTemplate(section);
    return template == null ? null : template.getType();
  }

  /**
   * Returns the index at which a new element is added: after the existing ones.
   */
  public final int getChildIndex() {
    // New elements are appended after both the object children and the sections.
    return getChildCount();
  }

  public final String getComponentId() {
    return componentId;
  }

  public final void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  /**
   * Removes every sub-section; in the project tree, as the user would, so that the lists of
   * the project follow.
   */
  public final void clearChildren() {
    Project project = Project.getInstance();
    ProjectTree tree = project == null ? null : project.getProjectTree();
    // Goes backwards because each removal shifts the later children down.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      ConfigTreeNode child = (ConfigTreeNode) getChildAt(i);
      if (child instanceof CommObjectNode) {
        continue;
      } else if (tree != null && getRoot() == tree.getRootSection()) {
        tree.removeSection(child);
      } else {
        removeChild(child);
      }
    }
  }

  public final void removeChild(ConfigTreeNode child) {
    // Going through the model tells the tree views. A node not in a tree is removed directly.
    // Either way the child is detached afterwards.
    DefaultTreeModel model = getTreeModel();
    if (model != null) {
      model.removeNodeFromParent(child);
    } else {
      remove(child);
    }
    child.detach();
  }

  /**
   * Adds a child, telling the tree model when the element is in a project tree.
   */
  public final void insertChild(ConfigTreeNode child, int index) {
    DefaultTreeModel model = getTreeModel();
    if (model != null) {
      model.insertNodeInto(child, this, index);
    } else {
      insert(child, index);
    }
  }

  /**
   * Releases a removed element: its objects and groups are unlinked from each other.
   */
  public void detach() {
    // Children are detached before this element's own listeners are dropped.
    for (int i = 0; i < getChildCount(); i++) {
      ((ConfigTreeNode) getChildAt(i)).detach();
    }
    listeners.clear();
  }

  /**
   * Puts the parameters back to the values of a new element, and unlinks its objects.
   */
  public final void reset() {
    for (Iterator iter = params.values().iterator(); iter.hasNext();) {
      ((ParamItem) iter.next()).reset();
    }
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof CommObjectNode) {
        ((CommObjectNode) getChildAt(i)).clearAddresses();
      }
    }
  }

  public final void notifyChildAdded() {
    refreshChildNames();
  }

  public final void notifyMoved() {
    refreshName();
  }

  public final void notifyRemoved() {
    refreshChildNames();
  }

  public final void addListener(ParamListener listener) {
    // A listener is registered at most once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public final void removeListener(ParamListener listener) {
    listeners.remove(listener);
  }

  /**
   * Binds a parameter to a parameter of this element: on its changes, the parameter's
   * {@link ParamItem#onChange} gets this element, the parameter id and the tag.
   */
  public final void addListener(String property, ParamItem item, String tag) {
    List list = (List) dependants.get(property);
    if (list == null) {
      list = new ArrayList();
      dependants.put(property, list);
    }
    // A pair already bound is not added twice; the item is matched by identity and the tag by
    // equals.
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      Object[] entry = (Object[]) iter.next();
      if (entry[0] == item && entry[1].equals(tag)) {
        return;
      }
    }
    list.add(new Object[] {item, tag});
  }

  /**
   * Called by a parameter of this element whose value, or whether it is enabled, changed.
   */
  public final void paramChanged(ParamItem item, boolean enabledChanged) {
    String id = item.getDefinition().getId();
    List list = (List) dependants.get(id);
    if (list != null) {
      // Runs over a copy, so onChange may bind further dependants without breaking the iteration.
      for (Iterator iter = new ArrayList(list).iterator(); iter.hasNext();) {
        Object[] entry = (Object[]) iter.next();
        ((ParamItem) entry[0]).onChange(this, id, (String) entry[1]);
      }
    }
    // Only parameters that carry objects can change the object children.
    if (!item.getDefinition().getObjects().isEmpty()) {
      updateObjects();
    }
    // The panel is rebuilt only when visibility changed; a plain value change only refreshes the
    // name below.
    if (enabledChanged) {
      for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
        ((ParamListener) iter.next()).rebuild();
      }
    }
    // Runs on every change, because the changed parameter may be "name".
    refreshName();
  }

  /**
   * Sets how many copies of the objects of a parameter exist.
   */
  public final void setObjectCount(Parameter def, int count) {
    // A count only matters while the parameter is enabled and truthy. No entry means 1 copy; 0 or
    // less means none.
    objectCounts.put(def, Integer.valueOf(count));
    updateObjects();
  }

  /**
   * Makes the object children those of the section plus those of the parameters that are
   * enabled and set, in model order, keeping the objects that stay.
   */
  private void updateObjects() {
    // Each entry is {object definition, copy number}; the section's own objects are always copy 0.
    List wanted = new ArrayList();
    for (Iterator iter = section.getObjects().iterator(); iter.hasNext();) {
      wanted.add(new Object[] {iter.next(), Integer.valueOf(0)});
    }
    for (Iterator iter = params.values().iterator(); iter.hasNext();) {
      ParamItem item = (ParamItem) iter.next();
      Parameter def = item.getDefinition();
      if (!def.getObjects().isEmpty() && item.isEnabled() && ExpressionSupport.truthy(item.getValue())) {
        Integer count = (Integer) objectCounts.get(def);
        // Copies are numbered from 0, so a count of 3 gives copies 0, 1 and 2 of every object of
        // the parameter.
        for (int copy = 0; copy < (count == null ? 1 : count.intValue()); copy++) {
          for (Iterator objects = def.getObjects().iterator(); objects.hasNext();) {
            wanted.add(new Object[] {objects.next(), Integer.valueOf(copy)});
          }
        }
      }
    }
    // Sorted by model order, then by copy. Collections.sort is stable, so ties keep the gathering
    // order. Orders 5 and 3 with two copies of 3 give (3,0), (3,1), (5,0).
    Collections.sort(wanted, new Comparator() {
      public int compare(Object o1, Object o2) {
        Object[] first = (Object[]) o1;
        Object[] second = (Object[]) o2;
        int order = ((ObjectSection) first[0]).getOrder() - ((ObjectSection) second[0]).getOrder();
        return order != 0 ? order : ((Integer) first[1]).intValue() - ((Integer) second[1]).intValue();
      }
    });
    // the objects are kept together where they are: sections may have been put before them
    List existing = new ArrayList();
    // Index of the first object child, or -1 when there is none; new objects then start at index
    // 0.
    int start = -1;
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof CommObjectNode) {
        start = start < 0 ? i : start;
        existing.add(getChildAt(i));
      }
    }
    List objects = new ArrayList();
    for (Iterator iter = wanted.iterator(); iter.hasNext();) {
      Object[] entry = (Object[]) iter.next();
      CommObjectNode object = null;
      // A kept node must have the same definition instance and the same copy number. Removing it
      // from existing stops it being reused twice.
      for (Iterator old = existing.iterator(); old.hasNext() && object == null;) {
        CommObjectNode candidate = (CommObjectNode) old.next();
        if (candidate.getObjectSection() == entry[0] && candidate.getCopy() == ((Integer) entry[1]).intValue()) {
          object = candidate;
          old.remove();
        }
      }
      objects.add(object != null ? object : new CommObjectNode((ObjectSection) entry[0], ((Integer) entry[1]).intValue()));
    }
    // What is left is no longer wanted. It is removed and detached.
    for (Iterator iter = existing.iterator(); iter.hasNext();) {
      removeChild((ConfigTreeNode) iter.next());
    }
    // Nodes already in place are skipped, so objects that stay are not removed and inserted again.
    for (int i = 0, index = Math.max(start, 0); i < objects.size(); i++, index++) {
      if (index >= getChildCount() || getChildAt(index) != objects.get(i)) {
        insertChild((ConfigTreeNode) objects.get(i), index);
      }
    }
    // Positions may have shifted, so every child's shown name is refreshed.
    refreshChildNames();
  }

  /**
   * Returns the model of the project tree this element is in, or null.
   */
  private DefaultTreeModel getTreeModel() {
    Project project = Project.getInstance();
    if (project == null) {
      return null;
    }
    TreeNode root = getRoot();
    ProjectTree tree = project.getProjectTree();
    // The project tree is checked first, then the group tree. Outside both, changes are made
    // without model events.
    if (tree != null && tree.getTreeModel() != null && tree.getTreeModel().getRoot() == root) {
      return tree.getTreeModel();
    }
    DefaultTreeModel groups = project.getGroupTreeModel();
    return groups != null && groups.getRoot() == root ? groups : null;
  }

  /**
   * Shows the element again, for its name or its place changed.
   */
  protected final void refreshName() {
    DefaultTreeModel model = getTreeModel();
    if (model != null) {
      model.nodeChanged(this);
    }
    // Runs over a copy, so a listener may remove itself while it is told.
    for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
      ((ParamListener) iter.next()).refreshHeader();
    }
  }

  private void refreshChildNames() {
    for (int i = 0; i < getChildCount(); i++) {
      ((ConfigTreeNode) getChildAt(i)).refreshName();
    }
  }

  /**
   * Returns the name shown for the element: its name, or else the name of its section,
   * numbered when it is one of several elements added by the user.
   */
  @Override
  public String toString() {
    Object name = getProperty("name");
    // A blank or whitespace-only name falls back to the section label.
    if (name != null && name.toString().trim().length() > 0) {
      return name.toString();
    }
    String label = Messages.get(sectionId);
    // Only elements under a parent section are numbered, by their place among siblings of the same
    // kind: position 2 gives the label followed by " 2".
    return section != null && section.getParent() != null ? label + " " + getPosition() : label;
  }
}
