/*
 * Exercises the project tree's element handling against one model that is loaded once and shared
 * by all tests; each test builds a fresh project for a named platform, adds sections by copying
 * template sections, and then checks the result. Copy and paste goes through an in-memory
 * clipboard store that holds the XML from the config writer, and the config reader's extract puts
 * it back onto the paste target. A paste counts as faithful when source and copy write the same
 * XML. Other tests check moves against the scene and camera lookups, platform changes and their
 * warnings, resource counts and limits, and the option lists that name elements.
 */
package app.project.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.project.xml.ConfigFormat;
import clipboard.ConfigStore;
import clipboard.MemoryConfigStore;
import com.jalrerio.knxview.config.util.WriterContext;
import core.Project;
import device.Platform;
import i18n.Messages;
import knx.model.params.ModelLoader;
import project.ConfigTransferData;

/**
 * Elements: copy and paste through the clipboard store, moves, platform change, resource counts.
 */
public class ElementsTest {
  /**
   * Set once in loadModel before any test runs; each test builds its own Project on top of it
   * through create.
   */
  private static ModelLoader loader;
  private Project project;
  private ProjectTree tree;
  private ConfigTreeNode root;

  @BeforeClass
  public static void loadModel() {
    loader = new ModelLoader("model.xml");
  }

  /**
   * Must run first in every test, because it reassigns project, tree and root, which all helpers
   * read; the platform is set only after the project is created.
   */
  private void create(String platform) {
    project = new Project(loader);
    project.create();
    tree = project.getProjectTree();
    root = tree.getRootSection();
    root.setProperty("platform", platform);
  }

  // ProjectFilesTest.section is package-private in core
  private ConfigTreeNode section(String... path) {
    ConfigTreeNode node = root;
    for (String id : path) {
      node = (ConfigTreeNode) node.getSectionMap().get(id);
    }
    return node;
  }

  private ConfigTreeNode page(String layout) {
    // The inner copy adds a zone under the pages section and the outer copy adds a page to that
    // zone, so two page() calls count as 2 zones and 2 pages in resourceCountsOfASmallProject;
    // after layout "1x2" the tests use the page's children 0 and 1.
    ConfigTreeNode page = tree.copySection(tree.copySection(section("sectionId.pages")));
    page.setProperty("layout", layout);
    return page;
  }

  private static String written(ConfigTreeNode node) throws IOException {
    StringWriter writer = new StringWriter();
    // A new WriterContext is used for each call; the returned string is what the equality
    // assertions compare.
    ConfigFormat.getInstance().createWriter(writer, new WriterContext()).writeNode(node);
    return writer.toString();
  }

  /** Copies the source and pastes it onto the target as MainWindow does; returns the pasted node. */
  private ConfigTreeNode copyPaste(ConfigTreeNode source, ConfigTreeNode target) throws IOException {
    ConfigStore store = new MemoryConfigStore();
    // The XML is stored under the source's section id, and isCompatible must hold before the
    // paste, so a paste onto a target that does not fit fails here and not inside extract.
    store.set(source.getSectionId(), written(source));
    assertTrue(ProjectTree.isCompatible(target, store));
    // Parent and index are taken before extract, and the pasted node is read from that same
    // position afterwards instead of through the old target reference.
    ConfigTreeNode parent = (ConfigTreeNode) target.getParent();
    int index = parent.getIndex(target);
    byte[] data = store.getValue().getBytes(StandardCharsets.UTF_8);
    ConfigFormat.getInstance().createReader(new ByteArrayInputStream(data), project).extract(target);
    return (ConfigTreeNode) parent.getChildAt(index);
  }

  @Test
  public void pastedComponentKeepsItsValues() throws IOException {
    create("hc1");
    ConfigTreeNode page = page("1x2");
    ((ConfigTreeNode) page.getChildAt(0)).setProperty("type", "componentId.lamp");
    ((ConfigTreeNode) page.getChildAt(1)).setProperty("type", "componentId.blind");
    // The slot is read again after its type is set rather than kept from before the change.
    ConfigTreeNode lamp = (ConfigTreeNode) page.getChildAt(0);
    lamp.setProperty("name", "Hall");
    lamp.setProperty("dimmerObj", Boolean.TRUE);
    lamp.setProperty("longPress", "dialog");
    lamp.setProperty("status", "1byte");
    CommObjectNode sw = (CommObjectNode) lamp.getChildAt(0);
    sw.setFlags("crwt");
    // Three nested addGroup calls below the externals build a group three levels deep; dropping
    // the switch object onto it links the two, and the paste must keep that link, as checked
    // below.
    GroupTreeNode group = project.addGroup(project.addGroup(project.addGroup(project.getAddressBook().getExternals())));
    project.dropTransferData(group, new ConfigTransferData(Arrays.asList(sw)));

    ConfigTreeNode pasted = copyPaste(lamp, (ConfigTreeNode) page.getChildAt(1));
    assertEquals("componentId.lamp", pasted.getSectionId());
    assertEquals("Hall", pasted.getProperty("name"));
    assertEquals(Boolean.TRUE, pasted.getProperty("dimmerObj"));
    assertEquals("dialog", pasted.getProperty("longPress"));
    assertEquals("1byte", pasted.getProperty("status"));
    assertEquals("crwt", ((CommObjectNode) pasted.getChildAt(0)).getFlags());
    assertEquals(Arrays.asList(group), ((CommObjectNode) pasted.getChildAt(0)).getGroups());
    // Besides the properties checked one by one, the whole written XML of source and copy must
    // match.
    assertEquals(written(lamp), written(pasted));
  }

  @Test
  public void pasteIsOfferedOnlyOnCompatibleNodes() {
    create("hc1");
    ConfigTreeNode page = page("1x1");
    ConfigTreeNode component = (ConfigTreeNode) page.getChildAt(0);
    ConfigTreeNode hvac = (ConfigTreeNode) page("hvac").getChildAt(0);
    ConfigTreeNode gate = tree.copySection(section("sectionId.logic", "sectionId.logicGates"));
    ConfigStore store = new MemoryConfigStore();
    assertFalse(ProjectTree.isCompatible(component, store));
    store.set("componentId.lamp", "<lamp name=\"x\"/>");
    assertTrue(ProjectTree.isCompatible(component, store));
    assertFalse(ProjectTree.isCompatible(page, store));
    assertFalse(ProjectTree.isCompatible(hvac, store));
    assertFalse(ProjectTree.isCompatible(gate, store));
    store.set("componentId.hvac", "<hvac/>");
    assertFalse(ProjectTree.isCompatible(component, store));
    assertTrue(ProjectTree.isCompatible(hvac, store));
    store.set("sectionId.delayer", "<delayer/>");
    assertFalse(ProjectTree.isCompatible(gate, store));
  }

  @Test
  public void movingKeepsSceneAndCameraListsInOrder() {
    create("hc1");
    ConfigTreeNode scenes = section("sectionId.scenes", "sectionId.sceneDefs");
    ConfigTreeNode cameras = section("sectionId.cameras");
    // Three copies of each give children at indexes 0 to 2.
    for (int i = 0; i < 3; i++) {
      tree.copySection(scenes);
      tree.copySection(cameras);
    }
    ConfigTreeNode scene = (ConfigTreeNode) scenes.getChildAt(2);
    ConfigTreeNode camera = (ConfigTreeNode) cameras.getChildAt(0);
    // The last scene and the first camera both move to index 1; the loop then checks that getScene
    // and getCamera follow the new child order.
    tree.moveSection(scene, 1);
    tree.moveSection(camera, 1);
    for (int i = 0; i < 3; i++) {
      assertSame(scenes.getChildAt(i), tree.getScene(i));
      assertSame(cameras.getChildAt(i), tree.getCamera(i));
    }
    assertSame(scene, tree.getScene(1));
    assertSame(camera, tree.getCamera(1));
  }

  @Test
  public void platformChangeRemovesWhatTheNewPlatformCannotHold() {
    create("hc2");
    ConfigTreeNode pages = section("sectionId.pages");
    List zones = new ArrayList();
    // Ten zones on hc2; after the switch to hcl only the first 8 must remain, in order, and
    // cameras, room thermostats and the door bell must be gone or turned off.
    for (int i = 0; i < 10; i++) {
      zones.add(tree.copySection(pages));
    }
    tree.copySection(section("sectionId.cameras"));
    tree.copySection(section("sectionId.cameras"));
    tree.getSection("sectionId.roomThermostats").setProperty("roomThermostats", "2");
    section("sectionId.general").setProperty("doorBell", Boolean.TRUE);

    // Warnings are asked for before the change, with the target platform; the zones message
    // carries the limit 8.
    List warnings = tree.getPlatformChangeWarnings(Platform.fromName("hcl"));
    assertTrue(warnings.contains(Messages.format("general.platform.confirmation.zones", 8)));
    assertTrue(warnings.contains(Messages.get("general.platform.confirmation.cameras")));
    assertTrue(warnings.contains(Messages.get("general.platform.confirmation.roomThermostats")));
    // Setting the root's platform property is what performs the change.
    root.setProperty("platform", "hcl");
    assertEquals("hcl", tree.getPlatform().getName());
    assertEquals(zones.subList(0, 8), Collections.list(pages.children()));
    assertEquals(0, section("sectionId.cameras").getChildCount());
    assertEquals(0, tree.getSection("sectionId.roomThermostats").getChildCount());
    assertEquals(Boolean.FALSE, section("sectionId.general").getProperty("doorBell"));
  }

  @Test
  public void resourceCountsOfASmallProject() {
    create("hcl");
    page("1x1");
    page("1x1");
    tree.copySection(section("sectionId.scenes", "sectionId.sceneDefs"));
    tree.copySection(section("sectionId.logic", "sectionId.logicGates"));
    tree.copySection(section("sectionId.logic", "sectionId.logicGates"));
    tree.copySection(section("sectionId.logic", "sectionId.comparators"));
    // On hcl, two gates and one comparator all count as logic, 3 of a limit of 64, while maps and
    // cameras have a limit of 0.
    ResourceCounts counts = tree.getResourceCounts();
    assertEquals(2, counts.getCount("sectionId.zone"));
    assertEquals(8, counts.getLimit("sectionId.zone"));
    assertEquals(2, counts.getCount("sectionId.page"));
    assertEquals(1, counts.getCount("sectionId.scene"));
    assertEquals(3, counts.getCount("sectionId.logic"));
    assertEquals(64, counts.getLimit("sectionId.logic"));
    assertEquals(0, counts.getCount("sectionId.map"));
    assertEquals(0, counts.getLimit("sectionId.map"));
    assertEquals(0, counts.getLimit("sectionId.camera"));
  }

  /** The selects offer areaTargets and cameras; removed elements must leave them. */
  @Test
  public void removedElementsLeaveTheOptionLists() {
    create("hc2");
    ConfigTreeNode pages = section("sectionId.pages");
    for (int i = 0; i < 3; i++) {
      tree.copySection(pages);
    }
    tree.copySection(section("sectionId.maps"));
    tree.copySection(section("sectionId.cameras"));
    ConfigTreeNode removed = (ConfigTreeNode) pages.getChildAt(1);
    // Removing the middle one of three zones must drop it from areaTargets; the next 7 copies
    // bring the total to 9, one more than hcl keeps.
    tree.removeSection(removed);
    assertFalse(new ArrayList((Collection) tree.getProperty("areaTargets")).contains(removed));
    for (int i = 0; i < 7; i++) {
      tree.copySection(pages);
    }

    ConfigTreeNode thermostats = tree.getSection("sectionId.roomThermostats");
    thermostats.setProperty("roomThermostats", "2");
    root.setProperty("platform", "hcl");
    List targets = new ArrayList((Collection) tree.getProperty("areaTargets"));
    // The first entry of areaTargets is not a zone; the remaining entries must equal the surviving
    // zones, in order.
    assertEquals(Collections.list(pages.children()), targets.subList(1, targets.size()));
    assertTrue(tree.getMaps().isEmpty());
    // No cameras are left on hcl, yet the cameras list still has one entry.
    assertEquals(1, ((List) tree.getProperty("cameras")).size());
    root.setProperty("platform", "hc2");
    // Going back to hc2 does not bring the thermostats back: the count reads "0" and there are no
    // children.
    assertEquals("0", thermostats.getProperty("roomThermostats"));
    assertEquals(0, thermostats.getChildCount());
    section("sectionId.general").setProperty("gestures", Boolean.TRUE);
    // Turning gestures on adds exactly one date object to the general section.
    assertEquals(1, section("sectionId.general").getObjects("general.obj.date.o").size());
  }

  /** Each kind that can be copied is read back by extract as writeNode wrote it. */
  @Test
  public void pasteKeepsTheSettingsOfEveryCopyableKind() throws IOException {
    // Three copyable kinds are covered: a component slot (an indicator with status none), an hvac
    // slot pasted onto the slot of a second hvac page, and a room thermostat pasted onto its
    // sibling; each is compared by its written XML.
    create("hc2");
    ConfigTreeNode page = page("1x2");
    ConfigTreeNode indicator = (ConfigTreeNode) page.getChildAt(0);
    indicator.setProperty("type", "componentId.indicator");
    indicator = (ConfigTreeNode) page.getChildAt(0);
    indicator.setProperty("status", "none");
    assertEquals(written(indicator), written(copyPaste(indicator, (ConfigTreeNode) page.getChildAt(1))));

    ConfigTreeNode hvac = (ConfigTreeNode) page("hvac").getChildAt(0);
    hvac.setProperty("vanePos", Boolean.TRUE);
    assertEquals(written(hvac), written(copyPaste(hvac, (ConfigTreeNode) page("hvac").getChildAt(0))));

    ConfigTreeNode thermostats = tree.getSection("sectionId.roomThermostats");
    // Setting the count to "2" creates the two thermostat children used as source and target.
    thermostats.setProperty("roomThermostats", "2");
    ConfigTreeNode thermostat = (ConfigTreeNode) thermostats.getChildAt(0);
    thermostat.setProperty("mMode", "1byte");
    assertEquals(written(thermostat), written(copyPaste(thermostat, (ConfigTreeNode) thermostats.getChildAt(1))));
  }
}
