/*
 * Checks a project's group address book: importing an exported address list, linking communication
 * objects by drop, removing groups, and the rules for setting group numbers. Most tests start from
 * buildProject, whose first lamp's switch object is already linked to a group named Lamp 1 switch
 * at 0/0/1; lampSwitch reaches that object.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.ImportedObject;
import project.ConfigTransferData;

/**
 * Group addresses: ETS import, links by drop, numbers.
 */
public class GroupAddressTest {
  @BeforeClass
  public static void loadModel() {
    ProjectFilesTest.loadModel();
  }

  private static CommObjectNode lampSwitch(Project project) {
    ConfigTreeNode pages = ProjectFilesTest.section(project.getProjectTree().getRootSection(), "sectionId.pages");
    // Index path: first zone, its page, that page's lamp, and the lamp's first object.
    return (CommObjectNode) pages.getChildAt(0).getChildAt(0).getChildAt(0).getChildAt(0);
  }

  @Test
  public void etsImportAddsOnlyTheNewAddresses() throws Exception {
    Project project = ProjectFilesTest.buildProject();
    String xml = "<GroupAddress-Export xmlns=\"http://knx.org/xml/ga-export/01\">"
        + "<GroupRange Name=\"Lights\"><GroupRange Name=\"Ground\">"
        + "<GroupAddress Name=\"Hall\" Address=\"0/0/1\"/><GroupAddress Name=\"Kitchen\" Address=\"1/2/3\"/>"
        + "</GroupRange></GroupRange><GroupRange Name=\"Heating\">"
        + "<GroupAddress Name=\"Setpoint\" Address=\"3/300\"/><GroupAddress Name=\"Bad\" Address=\"3/2048\"/>"
        + "</GroupRange></GroupAddress-Export>";
    // The list holds all four addresses, including the out-of-range 3/2048.
    List objects = project.readEtsExport(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    assertEquals(4, objects.size());
    ImportedObject hall = (ImportedObject) objects.get(0);
    ImportedObject kitchen = (ImportedObject) objects.get(1);
    ImportedObject setpoint = (ImportedObject) objects.get(2);
    // The type follows the address form: 3 for the three-part addresses, 2 for the two-part 3/300.
    assertEquals(Arrays.asList(3, 3, 2), Arrays.asList(hall.type, kitchen.type, setpoint.type));
    assertEquals(Arrays.asList("Lights", "Ground", "Kitchen"),
        Arrays.asList(kitchen.mainName, kitchen.intermediateName, kitchen.groupName));
    assertEquals("Heating", setpoint.mainName);
    // A two-part address has no middle range, so its intermediate name is null.
    assertNull(setpoint.intermediateName);
    // Hall, whose address the built project already has, has red 0xff; Kitchen has 0.
    assertEquals(Arrays.asList(0xff, 0), Arrays.asList(hall.red, kitchen.red));

    // Two are added, Kitchen and Setpoint: Hall's 0/0/1 already exists and keeps its name, and
    // 3/2048 is past the two-part range of 0 to 2047.
    assertEquals(2, project.addImportedGroups(objects));
    GroupTreeNode book = project.getAddressBook();
    assertEquals("Lamp 1 switch", book.findGroupByAddress(GroupTreeNode.parseAddress("0/0/1")).getName());
    GroupTreeNode kitchenGroup = book.findGroupByAddress(GroupTreeNode.parseAddress("1/2/3"));
    assertEquals("Kitchen", kitchenGroup.getName());
    assertEquals("Ground", ((GroupTreeNode) kitchenGroup.getParent()).getName());
    assertEquals("Lights", ((GroupTreeNode) kitchenGroup.getParent().getParent()).getName());
    // The two-part 3/300 is shown in three parts: 300 = 1 × 256 + 44, giving 3/1/44.
    assertEquals("3/1/44 Setpoint", book.findGroupByAddress(GroupTreeNode.parseAddress("3/300")).toString());
    // Three main groups: the project's own, Lights and Heating.
    assertEquals(3, book.getExternals().getChildCount());
  }

  @Test
  public void dropLinksBothSidesAndDeleteUnlinks() {
    Project project = ProjectFilesTest.buildProject();
    CommObjectNode object = lampSwitch(project);
    GroupTreeNode group = (GroupTreeNode) object.getGroups().get(0);
    // Dropping an object onto a group it already links to must not add a second link on either
    // side.
    project.dropTransferData(group, new ConfigTransferData(Collections.singletonList(object)));
    assertEquals(Arrays.asList(group), object.getGroups());
    assertEquals(Arrays.asList(object), group.getLinkedObjects());

    // Removing the main group (the group's grandparent) removes its subtree and also the links on
    // the object's side.
    project.removeGroup((GroupTreeNode) group.getParent().getParent());
    assertTrue(object.getGroups().isEmpty());
    assertTrue(group.getLinkedObjects().isEmpty());
    assertEquals(0, project.getAddressBook().getExternals().getChildCount());
  }

  @Test
  public void usedOrOutOfRangeNumbersAreRefusedAndRenumberedGroupsKeepTheOrder() {
    Project project = new Project(ProjectFilesTest.loader);
    project.create();
    GroupTreeNode main = project.addGroup(project.getAddressBook().getExternals());
    GroupTreeNode middle = project.addGroup(main);
    GroupTreeNode first = project.addGroup(middle);
    GroupTreeNode second = project.addGroup(middle);
    assertEquals("0/0/2", GroupTreeNode.formatAddress(second.getAddress()));
    // 1 is already taken by first.
    assertFalse(project.setGroupNumber(second, 1));
    // 256 is past the 0 to 255 range of the last part.
    assertFalse(project.setGroupNumber(second, 256));
    assertFalse(project.setGroupNumber(second, 0));
    // 0 is also refused for a group under internals.
    assertFalse(project.setGroupNumber(project.addGroup(project.getAddressBook().getInternals()), 0));
    // A group may be set to its own number, which changes nothing.
    assertTrue(project.setGroupNumber(second, 2));
    assertEquals("0/0/2", GroupTreeNode.formatAddress(second.getAddress()));

    // Renumbering a middle group moves the groups under it: first goes from 0/0/1 to 0/7/1.
    assertTrue(project.setGroupNumber(middle, 7));
    assertEquals("0/7/1", GroupTreeNode.formatAddress(first.getAddress()));
    // A new middle group cannot take 7, which middle now uses.
    assertFalse(project.setGroupNumber(project.addGroup(main), 7));
    // 8 is past the middle part's 0 to 7 range.
    assertFalse(project.setGroupNumber(middle, 8));

    GroupTreeNode externals = project.getAddressBook().getExternals();
    GroupTreeNode other = project.addGroup(externals);
    // The children of externals stay ordered by number, so main, renumbered to 2, comes after
    // other.
    assertTrue(project.setGroupNumber(main, 2));
    assertEquals(Arrays.asList(other, main), Collections.list(externals.children()));
  }
}
