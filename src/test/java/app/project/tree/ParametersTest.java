/*
 * Checks how parameter changes spread through a new project's configuration tree. Each test builds
 * a fresh project from one shared model loader, copies sections out of the template sections
 * reached through section(), sets properties on them and asserts on the values, visibility,
 * objects and children that the model's rules derive. The first test also watches a ParamPanel
 * bound to a node and counts its labels with labels() to see parameters appear once their
 * conditions hold.
 */
package app.project.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Before;
import org.junit.Test;

import app.ui.ParamPanel;
import core.Project;
import i18n.Messages;
import knx.model.params.ModelLoader;

/**
 * Editing parameters: the panel follows the conditions, and the model's triggers change the tree.
 */
public class ParametersTest {
  /**
   * Static so the model file is parsed once and reused by every test; newProject fills it on first
   * use.
   */
  private static ModelLoader loader;
  private ProjectTree tree;
  private ConfigTreeNode root;

  @Before
  public void newProject() {
    if (loader == null) {
      loader = new ModelLoader("model.xml");
    }
    // A fresh project per test keeps one test's property changes out of the next; create() must
    // run before the tree is read.
    Project project = new Project(loader);
    project.create();
    tree = project.getProjectTree();
    root = tree.getRootSection();
  }

  /**
   * Walks down by section id from the root; an unknown id yields null, so the next step or the
   * caller throws.
   */
  private ConfigTreeNode section(String... ids) {
    ConfigTreeNode node = root;
    for (String id : ids) {
      node = (ConfigTreeNode) node.getSectionMap().get(id);
    }
    return node;
  }

  private static int labels(Container panel) {
    int count = 0;
    for (Component component : panel.getComponents()) {
      // A JLabel is also a Container, so it is tested first and counted without descending into
      // it; other containers are counted recursively. Example: a panel holding one label and a
      // sub-panel with two labels gives 3.
      count += component instanceof JLabel ? 1 : component instanceof Container ? labels((Container) component) : 0;
    }
    return count;
  }

  @Test
  public void panelShowsTheParametersWhoseConditionHolds() {
    ConfigTreeNode timer = tree.copySection(section("sectionId.timers"));
    ParamPanel panel = new ParamPanel();
    panel.setNode(timer);
    // The label count before the change is the baseline for the later comparison.
    int before = labels(panel);
    assertNull(timer.getProperty("options"));
    // Switching named actions on makes the model set options to 2 and reveal more parameters in
    // the bound panel.
    timer.setProperty("namedActions", "true");
    assertEquals("2", timer.getProperty("options"));
    assertTrue(labels(panel) > before);
    timer.setProperty("options", "3");
    assertTrue(timer.getParam("value3").isVisible());
    // Scene mode clears namedActions and hides value1.
    timer.setProperty("mode", "scene");
    assertNull(timer.getProperty("namedActions"));
    assertFalse(timer.getParam("value1").isVisible());
    // a combo with nothing selected shows no text
    JComboBox mode = (JComboBox) timer.getParam("mode").getEditor().getComponent();
    // Index -1 with a null value asks the renderer for the closed box's display.
    assertEquals("", ((JLabel) mode.getRenderer().getListCellRendererComponent(new JList(), null, -1, false, false)).getText());
  }

  @Test
  public void componentTypeReplacesTheSlotAndKeepsItsName() {
    // Copying the pages template gives a zone, and copying that zone gives a page, the same steps
    // buildProject takes.
    ConfigTreeNode page = tree.copySection(tree.copySection(section("sectionId.pages")));
    page.setProperty("layout", "2x3");
    // 2x3 yields 2 × 3 = 6 slots.
    assertEquals(6, page.getChildCount());
    // Slot index 4 is the fifth of the six.
    ConfigTreeNode slot = (ConfigTreeNode) page.getChildAt(4);
    slot.setProperty("name", "Kitchen");
    slot.setProperty("type", "componentId.lamp");
    // Setting type swaps in a new node at the same index, so the child is fetched again instead of
    // reusing slot.
    ConfigTreeNode lamp = (ConfigTreeNode) page.getChildAt(4);
    assertNotSame(slot, lamp);
    assertEquals("componentId.lamp", lamp.getSectionId());
    assertEquals("Kitchen", lamp.getProperty("name"));
    // The new node must hang in the tree the model shows, not in a detached copy.
    assertTrue(tree.getTreeModel().getRoot() == lamp.getRoot());
    page.setProperty("layout", "1x2");
    assertEquals(2, page.getChildCount());
    // The hvac layout replaces the slots with a single hvac component.
    page.setProperty("layout", "hvac");
    assertEquals("componentId.hvac", ((ConfigTreeNode) page.getChildAt(0)).getSectionId());
    assertEquals(1, page.getChildCount());
  }

  @Test
  public void countsCreateObjectsAndChildren() {
    ConfigTreeNode gate = tree.copySection(section("sectionId.logic", "sectionId.logicGates"));
    // The count drives the object list in both directions: 5 inputs give five input objects, and 1
    // shrinks the list back to one.
    gate.setProperty("inputs", "5");
    assertEquals(5, gate.getObjects("logicFunction.obj.input").size());
    gate.setProperty("inputs", "1");
    assertEquals(1, gate.getObjects("logicFunction.obj.input").size());
    gate.setProperty("lockObj", Boolean.TRUE);
    assertTrue(gate.getCommObject("logicFunction.obj.lock") != null);
    ConfigTreeNode mux = tree.copySection(section("sectionId.logic", "sectionId.multiplexers"));
    // Object names append a 1-based number to the localized text, so the second object (index 1)
    // ends in 2.
    assertEquals(Messages.get("logicFunction.obj.input") + " 2", mux.getObjects("logicFunction.obj.input").get(1).toString());
    ConfigTreeNode thermostats = section("sectionId.general", "sectionId.roomThermostats");
    // Enabling room thermostats alone creates one thermostat.
    thermostats.setProperty("rtEnabled", "true");
    assertEquals(1, thermostats.getChildCount());
    // The platform is switched to hc2 before the count is raised to 3.
    root.setProperty("platform", "hc2");
    thermostats.setProperty("roomThermostats", "3");
    assertEquals(3, thermostats.getChildCount());
  }

  @Test
  public void datapointAndScenesSetTheSceneEditors() {
    ConfigTreeNode sceneObj = tree.copySection(section("sectionId.scenes", "sectionId.sceneObjs"));
    sceneObj.setProperty("dpt", "DPT5");
    // DPT5 with format 360 selects editor type 10.
    sceneObj.setProperty("format", "360");
    assertEquals(10, sceneObj.getProperty("editorType"));
    // The sequences model sets a tree-wide property rather than one on the node.
    section("sectionId.scenes").setProperty("model", "sequences");
    assertEquals(Boolean.TRUE, tree.getProperty("scenes.editable"));
    ConfigTreeNode comparator = tree.copySection(section("sectionId.logic", "sectionId.comparators"));
    comparator.setProperty("objs", "1o1c");
    comparator.setProperty("dpt", "DPT9");
    comparator.setProperty("valueB", Double.valueOf(2.5));
    // Changing the datapoint after valueB was set converts the stored value: 2.5 comes back as 2.
    comparator.setProperty("dpt", "DPT7");
    assertEquals(Double.valueOf(2), comparator.getProperty("valueB"));
  }

  @Test
  public void temperatureInputsBecomeSensorsOfThermostats() {
    ConfigTreeNode input = tree.copySection(section("sectionId.general", "sectionId.inputs"));
    input.setProperty("channel", "3");
    input.setProperty("type", "temp");
    ConfigTreeNode thermostats = section("sectionId.general", "sectionId.roomThermostats");
    thermostats.setProperty("rtEnabled", "true");
    ConfigTreeNode thermostat = (ConfigTreeNode) thermostats.getChildAt(0);
    thermostat.setProperty("sensorType", "ntc");
    // The NTC channel options include the input just made a temp input.
    List options = thermostat.getParam("ntcChannel").getOptions();
    assertTrue(options.contains(input));
    assertTrue(thermostat.getParam("ntcChannel").isEditable());
    // Options are asked for again after the change; once the input is a switch it is no longer
    // offered.
    input.setProperty("type", "switch");
    assertFalse(thermostat.getParam("ntcChannel").getOptions().contains(input));
  }

  @Test
  public void platformParameterChangesThePlatform() {
    root.setProperty("platform", "hc2");
    // The root's platform parameter and the tree's platform object must agree.
    assertEquals("hc2", tree.getPlatform().getName());
  }
}
