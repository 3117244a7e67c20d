/*
 * Builds a realistic project in code, saves it as a .prj file and opens it again, checking that
 * content, links, images and mapped attribute values come back. A .prj file is a signature
 * followed by a zip archive. entries() checks the signature and unpacks the entries, and archive()
 * writes them back with or without the signature, so tests can craft files. buildProject, section,
 * loader and entries are also used by the other test classes, which call loadModel first.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.ProjectTree;
import app.project.xml.ConfigFormat;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import com.jalrerio.knxview.config.util.BackgroundImage;
import knx.model.params.ModelLoader;
import project.ConfigTransferData;

/**
 * New, save, open: a project written to a .prj file comes back the same.
 */
public class ProjectFilesTest {
  /**
   * Shared with the other tests in this package; null until loadModel runs.
   */
  static ModelLoader loader;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void loadModel() {
    loader = new ModelLoader("model.xml");
  }

  /**
   * Follows section ids downward; an unknown id gives null, and the next step throws.
   */
  static ConfigTreeNode section(ConfigTreeNode node, String... path) {
    for (String id : path) {
      node = (ConfigTreeNode) node.getSectionMap().get(id);
    }
    return node;
  }

  /**
   * Builds a project as a user would: zones with pages and components, scenes, a timer, a logic
   * gate, an e-mail notification, a camera, linked group addresses and a background image.
   */
  public static Project buildProject() {
    Project project = new Project(loader);
    project.create();
    ProjectTree tree = project.getProjectTree();
    ConfigTreeNode root = tree.getRootSection();
    root.setProperty("name", "House");
    // Two zones, each with one page of two slots: slot 0 becomes a lamp and slot 1 a blind.
    for (int z = 1; z <= 2; z++) {
      ConfigTreeNode zone = tree.copySection(section(root, "sectionId.pages"));
      zone.setProperty("name", "Zone " + z);
      ConfigTreeNode page = tree.copySection(zone);
      page.setProperty("name", "Page " + z);
      // The layout must be set first, because 1x2 creates the two slots that the next lines fill.
      page.setProperty("layout", "1x2");
      ((ConfigTreeNode) page.getChildAt(0)).setProperty("type", "componentId.lamp");
      ((ConfigTreeNode) page.getChildAt(1)).setProperty("type", "componentId.blind");
      ((ConfigTreeNode) page.getChildAt(0)).setProperty("name", "Lamp " + z);
      ((ConfigTreeNode) page.getChildAt(0)).setProperty("dimmerObj", Boolean.TRUE);
      ((ConfigTreeNode) page.getChildAt(1)).setProperty("name", "Blind " + z);
    }
    ConfigTreeNode sceneObj = tree.copySection(section(root, "sectionId.scenes", "sectionId.sceneObjs"));
    sceneObj.setProperty("name", "Blinds");
    sceneObj.setProperty("dpt", "DPT5");
    // A scene definition whose first value is set to 40.5 through the scene parameter.
    ConfigTreeNode scene = tree.copySection(section(root, "sectionId.scenes", "sectionId.sceneDefs"));
    scene.setProperty("name", "Evening");
    ((ParameterScene) scene.getParam("definition")).setValue(0, Double.valueOf(40.5));
    tree.copySection(section(root, "sectionId.timers")).setProperty("name", "Night");
    ConfigTreeNode gate = tree.copySection(section(root, "sectionId.logic", "sectionId.logicGates"));
    gate.setProperty("name", "Gate");
    // Three inputs give the gate three input objects.
    gate.setProperty("inputs", "3");
    tree.copySection(section(root, "sectionId.logic", "sectionId.comparators")).setProperty("objs", "1o1c");
    ConfigTreeNode mail = tree.copySection(section(root, "sectionId.email", "sectionId.emailNotifications"));
    mail.setProperty("name", "Alarm mail");
    mail.setProperty("text", "Alarm!");
    ConfigTreeNode camera = tree.copySection(section(root, "sectionId.cameras"));
    camera.setProperty("name", "Door");
    camera.setProperty("ipAddress", "127.0.0.1");
    // A main group, a middle group, and the group itself; the group gets address 0/0/1, which the
    // other tests look up.
    GroupTreeNode main = project.addGroup(project.getAddressBook().getExternals());
    GroupTreeNode group = project.addGroup(project.addGroup(main));
    group.setName("Lamp 1 switch");
    // Zone 0, its page, the page's lamp and the lamp's first object: the same path lampSwitch
    // uses.
    CommObjectNode object = section(root, "sectionId.pages").getChildAt(0) == null ? null
        : (CommObjectNode) ((ConfigTreeNode) section(root, "sectionId.pages").getChildAt(0)
            .getChildAt(0).getChildAt(0)).getChildAt(0);
    // Dropping the object onto the group links them in both directions.
    project.dropTransferData(group, new ConfigTransferData(Arrays.asList(object)));
    // An 8 by 6 image as the home page background gives the archive its png entry.
    section(root, "sectionId.backgrounds").setProperty("homePageBg",
        new BackgroundImage(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB)));
    return project;
  }

  static Map<String, byte[]> entries(File file) throws IOException {
    // The whole file is read so the signature can be compared before the zip part is parsed.
    byte[] bytes = Files.readAllBytes(file.toPath());
    byte[] signature = ConfigFormat.getInstance().signature();
    assertArrayEquals(signature, Arrays.copyOf(bytes, signature.length));
    Map<String, byte[]> entries = new HashMap<String, byte[]>();
    // The zip starts right after the signature; entry names map to their contents, and a repeated
    // name keeps the last.
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, signature.length, bytes.length));
    for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
      entries.put(entry.getName(), zip.readAllBytes());
    }
    return entries;
  }

  @Test
  public void savedProjectOpensWithTheSameConfiguration() throws Exception {
    Project project = buildProject();
    File first = folder.newFile("house.prj");
    project.save(first);
    // create() clears the project, so open must restore everything from the file.
    project.create();
    assertTrue(project.open(first));
    ConfigTreeNode lamp = (ConfigTreeNode) section(project.getProjectTree().getRootSection(), "sectionId.pages")
        .getChildAt(0).getChildAt(0).getChildAt(0);
    assertEquals("Lamp 1", lamp.toString());
    assertEquals("Lamp 1 switch", ((GroupTreeNode) ((CommObjectNode) lamp.getChildAt(0)).getGroups().get(0)).getName());
    File second = folder.newFile("again.prj");
    project.save(second);
    // Both files are unpacked so they can be compared entry by entry.
    Map<String, byte[]> before = entries(first);
    Map<String, byte[]> after = entries(second);
    assertEquals(before.keySet(), after.keySet());
    String config = ConfigFormat.getInstance().fileName(1);
    // The config entry is compared as text, so a mismatch shows the differing content.
    assertEquals(new String(before.get(config), StandardCharsets.UTF_8), new String(after.get(config), StandardCharsets.UTF_8));
    assertArrayEquals(before.get(ConfigFormat.getInstance().fileName(3)), after.get(ConfigFormat.getInstance().fileName(3)));
    // The background image is stored as exactly one png entry.
    assertEquals(1, before.keySet().stream().filter(name -> name.endsWith(".png")).count());
  }

  /** The node at the same place in the tree of another root. */
  static ConfigTreeNode same(ConfigTreeNode node, ConfigTreeNode root) {
    ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
    // Takes the index of each node under its parent and replays that path from the other root; for
    // example, child 2 of the root's child 0 maps to root.getChildAt(0).getChildAt(2). Both trees
    // must have the same shape.
    return parent == null ? root : (ConfigTreeNode) same(parent, root).getChildAt(parent.getIndex(node));
  }

  /** For each attribute the reader and the writer map through a table, a value other than the default comes back. */
  @Test
  public void mappedValuesComeBackFromTheFile() throws Exception {
    Project project = buildProject();
    ProjectTree tree = project.getProjectTree();
    ConfigTreeNode root = tree.getRootSection();
    ConfigTreeNode zone = (ConfigTreeNode) section(root, "sectionId.pages").getChildAt(0);
    // An extra page with the hvac layout provides an hvac component to set attributes on.
    ConfigTreeNode hvacPage = tree.copySection(zone);
    hvacPage.setProperty("layout", "hvac");
    ((ConfigTreeNode) zone.getChildAt(0).getChildAt(1)).setProperty("type", "componentId.indicator");
    ConfigTreeNode general = section(root, "sectionId.general");
    // Triples of node, property and value. The copySection calls here run while the array is
    // built, before any value is set.
    Object[] values = {general, "dateRate", "1hour", general, "timeRate", "1minute",
        hvacPage, "accessLevel", "3", zone.getChildAt(0).getChildAt(1), "status", "none",
        hvacPage.getChildAt(0), "type", "hc", hvacPage.getChildAt(0), "tMode", "1bit",
        hvacPage.getChildAt(0), "mMode", "1bit_hc", hvacPage.getChildAt(0), "vanePos", Boolean.TRUE,
        tree.copySection(section(general, "sectionId.inputs")), "type", "pushbutton",
        section(root, "sectionId.scenes"), "model", "sequences",
        section(root, "sectionId.scenes", "sectionId.sceneObjs").getChildAt(0), "format", "100",
        section(root, "sectionId.timers").getChildAt(0), "mode", "scene",
        section(root, "sectionId.logic", "sectionId.logicGates").getChildAt(0), "op", "nor",
        tree.copySection(section(root, "sectionId.security", "sectionId.alarms")), "polarity", "0",
        section(root, "sectionId.email", "sectionId.emailNotifications").getChildAt(0), "trigger", "change",
        section(root, "sectionId.cameras").getChildAt(0), "httpProtocol", Boolean.FALSE,
        section(root, "sectionId.cameras").getChildAt(0), "rtspProtocol", Boolean.TRUE};
    // Each step of 3 sets one property on one node.
    for (int i = 0; i < values.length; i += 3) {
      ((ConfigTreeNode) values[i]).setProperty((String) values[i + 1], values[i + 2]);
    }
    File file = folder.newFile("mapped.prj");
    project.save(file);
    // open replaces the tree, so the nodes in values belong to the old tree and are found in the
    // new one by position.
    assertTrue(project.open(file));
    for (int i = 0; i < values.length; i += 3) {
      ConfigTreeNode node = same((ConfigTreeNode) values[i], project.getProjectTree().getRootSection());
      // The message names the section and property, so a failure points at the attribute that did
      // not come back.
      assertEquals(node.getSectionId() + " " + values[i + 1], values[i + 2], node.getProperty((String) values[i + 1]));
    }
  }

  static File archive(File file, Map<String, byte[]> entries, boolean signed) throws IOException {
    // zip.close() also closes this stream.
    FileOutputStream out = new FileOutputStream(file);
    // The signature, when wanted, comes before the zip data, the layout entries() expects.
    if (signed) {
      out.write(ConfigFormat.getInstance().signature());
    }
    ZipOutputStream zip = new ZipOutputStream(out);
    for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
      zip.putNextEntry(new ZipEntry(entry.getKey()));
      zip.write(entry.getValue());
    }
    zip.close();
    return file;
  }

  /** A file of a later version, or one without the signature, is refused and the open project stays. */
  @Test
  public void laterAndUnsignedFilesAreRefused() throws Exception {
    Project project = buildProject();
    File saved = folder.newFile("house.prj");
    project.save(saved);
    Map<String, byte[]> entries = entries(saved);
    ProjectTree tree = project.getProjectTree();
    GroupTreeNode book = project.getAddressBook();
    // Without the signature the file is refused.
    assertFalse(project.open(archive(folder.newFile("unsigned.prj"), entries, false)));
    String config = ConfigFormat.getInstance().fileName(1);
    // Replaces the config element's version with 9.9, a later version; otherwise the file is as
    // saved and signed.
    entries.put(config, new String(entries.get(config), StandardCharsets.UTF_8)
        .replaceFirst("<config version=\"[0-9.]+", "<config version=\"9.9").getBytes(StandardCharsets.UTF_8));
    assertFalse(project.open(archive(folder.newFile("later.prj"), entries, true)));
    // A refused open leaves the tree, the address book and the project's file as they were.
    assertSame(tree, project.getProjectTree());
    assertSame(book, project.getAddressBook());
    assertEquals(saved, project.getFile());
  }
}
