/*
 * Runs Project's panel operations against a separate Java process started from
 * stubs/PanelStandIn.java, which listens on a local port and stores what it receives in a
 * temporary folder. start launches the process once for the class and stop ends it. Each test uses
 * panel.server() as the address and checks return codes, error codes, and the files or
 * state.properties the process writes. Wrong credentials must give 401, and a refused licence must
 * give 403.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.project.tree.ProjectTree;
import i18n.Messages;
import remote.ProjectInfo;
import remote.ServerErrors;
import remote.UploadException;

/**
 * Panel operations against the panel stand-in (hc1, firmware 4.0, admin/secret12).
 */
public class PanelTest {
  /** A running stand-in and its "127.0.0.1:port". */
  public record StandIn(Process process, String server) {
  }

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static StandIn panel;

  /** Starts stubs/PanelStandIn.java (user admin, password secret12) and waits until it listens. */
  public static StandIn startPanel(File dir, String... options) throws IOException {
    // Launches the java binary of the running JVM with the test classpath in single-file source
    // mode, so the .java file runs without a separate compile; port 0 lets the process choose a
    // free port.
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
        "stubs/PanelStandIn.java", "--port", "0", "--user", "admin", "--password", "secret12", "--dir", dir.getPath()));
    command.addAll(Arrays.asList(options));
    // The process's error output goes to the test's own, so its failures show; standard output is
    // read for the ready line.
    Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    // Blocks until the process prints its ready line; the text after the prefix is the host:port
    // used as the server address.
    for (String line; (line = out.readLine()) != null;) {
      if (line.startsWith("listening on ")) {
        return new StandIn(process, line.substring("listening on ".length()));
      }
    }
    // Output ended without the ready line, so the process is ended before the failure is reported.
    process.destroy();
    throw new IOException("the panel stand-in did not start");
  }

  @BeforeClass
  public static void start() throws IOException {
    ProjectFilesTest.loadModel();
    // The option is passed through to the process; all tests share this one process and its
    // folder.
    panel = startPanel(folder.getRoot(), "--no-mdns");
  }

  @AfterClass
  public static void stop() {
    panel.process().destroy();
  }

  private static Project connectedProject() {
    Project project = new Project(ProjectFilesTest.loader);
    project.create();
    // setMode and activate on getRuntime() reach the panel through this connection.
    project.setConnection(panel.server(), "admin", "secret12");
    return project;
  }

  private static Properties panelState() throws IOException {
    Properties state = new Properties();
    // The process writes its state to this file; it is read afresh on each call so later changes
    // show.
    try (InputStream in = new FileInputStream(new File(folder.getRoot(), "state.properties"))) {
      state.load(in);
    }
    return state;
  }

  @Test
  public void panelKeepsTheArchiveOfTheSavedProject() throws Exception {
    File saved = folder.newFile("house.prj");
    ProjectFilesTest.buildProject().save(saved);
    // 0 means the upload went through; the project.prj the process stores must equal the saved
    // file byte for byte.
    assertEquals(0, Project.upload(panel.server(), "admin", "secret12", null));
    assertArrayEquals(Files.readAllBytes(saved.toPath()),
        Files.readAllBytes(new File(folder.getRoot(), "project.prj").toPath()));
  }

  @Test
  public void panelOfAnotherPlatformDoesNotMatch() throws Exception {
    ProjectTree tree = connectedProject().getProjectTree();
    ProjectInfo info = Project.fetchInfo(panel.server(), "admin", "secret12");
    assertEquals(tree.getPlatform(), info.getPlatform());
    // The panel's firmware version must satisfy the version the project requires.
    assertTrue(tree.getRequiredVersion().isSatisfiedBy(info.getVersion()));
    tree.getRootSection().setProperty("platform", "hc2");
    // Changing the platform parameter alone makes the project no longer match the panel.
    assertFalse(tree.getPlatform().equals(info.getPlatform()));
  }

  @Test
  public void wrongPasswordIsReportedAsSuchAndForgotten() throws Exception {
    Project project = connectedProject();
    try {
      Project.fetchInfo(panel.server(), "admin", "secret13");
      fail();
    } catch (UploadException e) {
      // The code carries the HTTP status; describe maps it, per command, to the localized 401
      // message.
      assertEquals(401, e.getCode());
      assertEquals(Messages.get("server.error.401"), ServerErrors.describe("getFwInfo", e.getCode()));
    }
    // upload reports the same refusal as a return code instead of an exception.
    assertEquals(401, Project.upload(panel.server(), "admin", "secret13", null));
    // the refused connection is not used again: without a window to ask for another, nothing is sent
    assertEquals(-1, project.getRuntime().setMode(3));
  }

  @Test
  public void panelKeepsTheFirmwareFileAndRefusesAWrongPasswordAfterReadingIt() throws Exception {
    File firmware = folder.newFile("firmware.bin");
    // 16 << 20 is 16 MiB; seed 7 makes the bytes the same on every run.
    byte[] data = new byte[16 << 20];
    new Random(7).nextBytes(data);
    Files.write(firmware.toPath(), data);
    // The wrong password is refused with 401 even for a body this large.
    assertEquals(401, Project.uploadFile(panel.server(), "admin", "secret13", firmware, null));
    assertEquals(0, Project.uploadFile(panel.server(), "admin", "secret12", firmware, null));
    // The file is stored under uploads with its own name.
    assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "uploads/firmware.bin").toPath()));
  }

  @Test
  public void panelKeepsTheRunMode() throws Exception {
    Project project = connectedProject();
    // Each mode change returns 0 and is written to runmode in the state file.
    assertEquals(0, project.getRuntime().setMode(3));
    assertEquals("3", panelState().getProperty("runmode"));
    assertEquals(0, project.getRuntime().setMode(2));
    assertEquals("2", panelState().getProperty("runmode"));
  }

  @Test
  public void licenceKeyIsRefused() {
    int result = connectedProject().getRuntime().activate("ABCD-EFGH-1234");
    // The key is refused with 403, and describe gives the localized 403 message for activate.
    assertEquals(403, result);
    assertEquals(Messages.get("server.error.403"), ServerErrors.describe("activate", result));
  }
}
