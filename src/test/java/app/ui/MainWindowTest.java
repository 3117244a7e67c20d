/*
 * Starts the application through MainWindow.main on the Swing event thread, finds the frame it
 * shows and checks the trees and actions of a new project. Tests read and change window state
 * inside invokeAndWait and copy the results into arrays or sets, so the assertions run on the test
 * thread afterwards. After each test, close disposes the window on the event thread. Without a
 * display the tests are skipped. The last test answers the upload task from a local HTTP server
 * that fails every request.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import app.project.tree.ConfigTreeNode;

/**
 * The main window as main() starts it.
 */
public class MainWindowTest {
  private MainWindow window;
  private ConfigTreeNode root;

  @Before
  public void start() throws Exception {
    // Skips, rather than fails, when no screen exists.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(() -> MainWindow.main(new String[0]));
    // the window main() queued is shown once this runs
    SwingUtilities.invokeAndWait(() -> { });
    // Only a showing MainWindow counts, so a disposed frame from an earlier test is passed over.
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof MainWindow && frame.isShowing()) {
        window = (MainWindow) frame;
      }
    }
    // Tests compare against the root the tree model holds, which must be the project's root
    // section.
    root = (ConfigTreeNode) window.configTree.getModel().getRoot();
  }

  @After
  public void close() throws Exception {
    if (window != null) {
      SwingUtilities.invokeAndWait(window::dispose);
    }
  }

  @Test
  public void startShowsTheSectionsOfANewProject() {
    List<String> sections = new ArrayList<String>();
    for (int i = 0; i < root.getChildCount(); i++) {
      sections.add(((ConfigTreeNode) root.getChildAt(i)).getSectionId());
    }
    assertTrue(sections.containsAll(Arrays.asList("sectionId.general", "sectionId.backgrounds",
        "sectionId.accessControl", "sectionId.pages", "sectionId.maps", "sectionId.scenes",
        "sectionId.timers", "sectionId.logic", "sectionId.security", "sectionId.email",
        "sectionId.gsm", "sectionId.doorPhone", "sectionId.cameras")));
    assertSame(window.project.getProjectTree().getRootSection(), root);
    assertSame(window.project.getAddressBook(), window.groupTree.getModel().getRoot());
    // A new project starts with the root selected.
    assertSame(root, window.selectedNode);
  }

  @Test
  public void nodesAddedToACollapsedSectionGetOneRowEach() throws Exception {
    ConfigTreeNode pages = (ConfigTreeNode) root.getSectionMap().get("sectionId.pages");
    Set<Object> shown = new HashSet<Object>();
    // One-element array so the lambda run on the event thread can hand back the count.
    int[] rows = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      window.addNode(pages);
      window.addNode(pages);
      // Rows are counted right after the two additions.
      rows[0] = window.configTree.getRowCount();
      for (int row = 0; row < rows[0]; row++) {
        shown.add(window.configTree.getPathForRow(row).getLastPathComponent());
      }
    });
    // As many distinct nodes as rows means no node is shown twice.
    assertEquals(rows[0], shown.size());
    assertTrue(shown.contains(pages.getChildAt(1)));
    // The second added node (index 1) is shown and becomes the selection.
    assertSame(pages.getChildAt(1), window.selectedNode);
  }

  /** Rows a fully expanded tree shows. */
  private static int allRows(ConfigTree tree) {
    ConfigTreeNode top = (ConfigTreeNode) tree.getModel().getRoot();
    // preorderEnumeration includes the root, so one is taken off when the root is hidden; a root
    // with two leaf children gives 3, or 2 if hidden.
    return Collections.list(top.preorderEnumeration()).size() - (tree.isRootVisible() ? 0 : 1);
  }

  @Test
  public void listViewKeepsEveryRowAfterRefreshAndNew() throws Exception {
    int[] rows = new int[3];
    SwingUtilities.invokeAndWait(() -> {
      window.setViewMode(ViewModes.LIST);
      window.refreshTrees();
      // A difference of zero means every node has a row, so the list view keeps the tree fully
      // expanded.
      rows[0] = window.configTree.getRowCount() - allRows(window.configTree);
      // create() replaces the project content; both the configuration tree and the address tree
      // must still show every node.
      window.project.create();
      rows[1] = window.configTree.getRowCount() - allRows(window.configTree);
      rows[2] = window.groupTree.getRowCount() - allRows(window.groupTree);
    });
    // Each of the three differences must be 0.
    assertArrayEquals(new int[3], rows);
  }

  @Test
  public void addingStopsAtThePlatformsMapCount() throws Exception {
    ConfigTreeNode maps = (ConfigTreeNode) root.getSectionMap().get("sectionId.maps");
    JPopupMenu[] popup = new JPopupMenu[1];
    SwingUtilities.invokeAndWait(() -> {
      // The loop runs mapCount + 1 times, one addition more than the platform allows.
      for (int i = 0; i <= window.project.getProjectTree().getPlatform().getMapCount(); i++) {
        window.addNode(maps);
      }
      popup[0] = window.createConfigPopup(maps);
    });
    assertEquals(window.project.getProjectTree().getPlatform().getMapCount(), maps.getChildCount());
    // With the limit reached, the first popup entry is disabled.
    assertFalse(popup[0].getComponent(0).isEnabled());
  }

  @Test
  public void uploadStopsWhenThePanelInfoFails() throws Exception {
    List<String> asked = new ArrayList<String>();
    // Port 0 lets the system pick a free port, which is read back to build the task's address.
    HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    panel.createContext("/", exchange -> {
      asked.add(exchange.getRequestURI().getPath());
      // The request body is drained before replying so the client's send completes.
      exchange.getRequestBody().readAllBytes();
      // Status 500 with length -1 sends no body.
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    panel.start();
    try {
      new UploadProjectTask(window, null, "", "", "127.0.0.1:" + panel.getAddress().getPort(), "admin", "secret12").execute();
    } finally {
      // Stopping in finally releases the port even if the task throws.
      panel.stop(0);
    }
    // Only the info request is made; its failure stops the task before any other path is asked.
    assertEquals(Arrays.asList("/getFwInfo"), asked);
  }
}
