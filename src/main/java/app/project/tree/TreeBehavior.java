package app.project.tree;

import java.util.Iterator;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.ParameterTelegram;
import app.ui.MainWindow;
import core.Project;
import device.Platform;
import expression.ExpressionSupport;
import knx.model.params.Behavior;
import knx.model.params.ModelLoader;

/**
 * The triggers of the model: what changes in the project tree when a parameter with a
 * trigger changes. Each applies to the current state, so applying it again changes nothing.
 */
final class TreeBehavior extends Behavior {
  /**
   * One instance is registered for each name; apply chooses its action by that name.
   */
  private static final String[] NAMES = {
    "componentType", "pageLayout", "ntcMode", "scenesEditable", "childCount",
    "objectCount", "platform", "editorType",
  };

  private final String name;

  private TreeBehavior(String name) {
    this.name = name;
  }

  static void register(ModelLoader loader) {
    for (String name : NAMES) {
      loader.putBehavior(name, new TreeBehavior(name));
    }
  }

  @Override
  public void apply(ParamItem source) {
    ConfigTreeNode node = source.getNode();
    Object value = source.getValue();
    Project project = Project.getInstance();
    ProjectTree tree = project == null ? null : project.getProjectTree();
    if ("componentType".equals(name)) {
      replaceComponent(node, (String) value, tree);
    } else if ("pageLayout".equals(name)) {
      boolean headless = tree != null && tree.getPlatform().isHeadless();
      // Only the layout parameter of the current platform applies: "layoutHeadless" on a headless
      // platform, otherwise, and when there is no tree, "layout".
      if (source.getDefinition().getId().equals(headless ? "layoutHeadless" : "layout")) {
        applyLayout(node, (String) value);
      }
    } else if ("ntcMode".equals(name)) {
      // Elements not yet in a tree have no available NTCs to update.
      if (tree != null && node.getParent() != null) {
        tree.updateAvailableNtc(node, source);
      }
    } else if ("scenesEditable".equals(name)) {
      if (tree != null) {
        tree.setProperty("scenes.editable", Boolean.valueOf(ExpressionSupport.truthy(value)));
      }
    } else if ("childCount".equals(name)) {
      // Read through getProperty, so a disabled parameter gives null and all elements are removed.
      // "3" gives 3; a truthy value that is not a number gives 1.
      Object number = node.getProperty(source.getDefinition().getId());
      setChildCount(node, count(number, ExpressionSupport.truthy(number) ? 1 : 0));
    } else if ("objectCount".equals(name)) {
      // A value that cannot be read as a number gives a single copy.
      node.setObjectCount(source.getDefinition(), count(value, 1));
    } else if ("platform".equals(name)) {
      changePlatform(source, tree, (String) value);
    } else if ("editorType".equals(name)) {
      applyEditorType(node);
    }
  }

  /**
   * A number given as a Number or a String, or else the fallback.
   */
  private static int count(Object value, int fallback) {
    // Numbers are truncated by intValue, so 2.7 gives 2. Null becomes "null", fails to parse and
    // gives the fallback.
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    try {
      return Integer.parseInt(String.valueOf(value).trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private static ConfigTreeNode build(ConfigTreeNode node, String sectionId) {
    return node.getSection().getLoader().buildTreeById(sectionId);
  }

  /**
   * Replaces a component slot with a new component of the chosen type; its name stays.
   */
  private static void replaceComponent(ConfigTreeNode node, String type, ProjectTree tree) {
    ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
    // A repeated apply with the same type finds nothing to do here.
    if (type == null || type.equals(node.getSectionId()) || parent == null) {
      return;
    }
    ConfigTreeNode component = build(node, type);
    Object name = node.getProperty("name");
    // The name is carried over only when it is enabled on the old component and the new one has a
    // "name" parameter.
    if (name != null && component.getParam("name") != null) {
      component.setProperty("name", name);
    }
    if (tree != null && node.getRoot() == tree.getRootSection()) {
      tree.replaceSection(node, component);
      // the user changed the type in the panel: it goes on with the new component
      if (!Project.getInstance().isBusy()) {
        Project.getInstance().openItem(component);
      }
    } else {
      // Outside the project tree, the new component takes the old one's index directly.
      int index = parent.getIndex(node);
      parent.removeChild(node);
      parent.insertChild(component, index);
    }
  }

  /**
   * Gives a page the component slots of its layout: "RxC" slots, one HVAC component, or none.
   */
  private static void applyLayout(ConfigTreeNode page, String layout) {
    // Only single-digit "RxC" values match: "2x3" gives 6 slots, "10x2" gives none.
    boolean hvac = "hvac".equals(layout);
    int slots = 0;
    if (hvac) {
      slots = 1;
    } else if (layout != null && layout.matches("\\dx\\d")) {
      slots = (layout.charAt(0) - '0') * (layout.charAt(2) - '0');
    }
    int components = 0;
    for (int i = 0; i < page.getChildCount(); i++) {
      ConfigTreeNode child = (ConfigTreeNode) page.getChildAt(i);
      boolean isHvac = "componentId.hvac".equals(child.getSectionId());
      if (child instanceof CommObjectNode) {
        continue;
      } else if (isHvac != hvac || components >= slots) {
        page.removeChild(child);
        i--;
      } else {
        components++;
      }
    }
    for (; components < slots; components++) {
      page.insertChild(build(page, hvac ? "componentId.hvac" : "componentId.undefined"), page.getChildCount());
    }
  }

  /**
   * Keeps the given number of elements of the container's template.
   */
  private static void setChildCount(ConfigTreeNode container, int count) {
    // The container is expected to have a template id.
    String template = container.getTemplateId();
    int current = 0;
    for (int i = 0; i < container.getChildCount(); i++) {
      if (template.equals(((ConfigTreeNode) container.getChildAt(i)).getSectionId())) {
        current++;
      }
    }
    // Removes from the end, so the last elements added go first. A count of 0 or less removes
    // every element of the template.
    for (int i = container.getChildCount() - 1; i >= 0 && current > count; i--) {
      ConfigTreeNode child = (ConfigTreeNode) container.getChildAt(i);
      if (template.equals(child.getSectionId())) {
        container.removeChild(child);
        current--;
      }
    }
    for (; current < count; current++) {
      container.insertChild(build(container, template), container.getChildCount());
    }
  }

  /**
   * Changes the platform of the project, once the user accepts what it removes; otherwise the
   * parameter gets the current platform back.
   */
  private static void changePlatform(ParamItem source, ProjectTree tree, String name) {
    // Setting the current name back below re-triggers this behaviour, and this check makes that
    // second call do nothing.
    if (tree == null || name == null || name.equals(tree.getPlatform().getName())) {
      return;
    }
    Platform platform = Platform.fromName(name);
    Project project = Project.getInstance();
    MainWindow frame = project.getMainFrame();
    // While busy or with no window, the change is made without asking.
    if (project.isBusy() || frame == null
        || frame.confirmPlatformChange(platform)) {
      tree.setPlatform(platform);
    } else {
      source.setValue(tree.getPlatform().getName());
    }
  }

  /**
   * Sets the scale code of the element's values from its datapoint type and format, for its
   * telegram editors and its "editorType" parameter.
   */
  private static void applyEditorType(ConfigTreeNode node) {
    String dpt = (String) node.getProperty("dpt");
    String format = (String) node.getProperty("format");
    int code = -1;
    // Only DPT5 has scale codes; any other type or format leaves -1.
    if ("DPT5".equals(dpt)) {
      code = "100".equals(format) ? 8 : "360".equals(format) ? 10 : "255".equals(format) ? 0 : -1;
    }
    if (node.getParam("editorType") != null) {
      node.setProperty("editorType", Integer.valueOf(code));
    }
    // Telegram parameters are left alone until a datapoint type is set.
    if (dpt != null) {
      for (Iterator iter = node.getParamItems().iterator(); iter.hasNext();) {
        Object item = iter.next();
        if (item instanceof ParameterTelegram) {
          ((ParameterTelegram) item).setDptAndFormat(dpt, format);
        }
      }
    }
  }
}
