/*
 * Checks AboutDialog.applyFeatureArg, which turns one typed or file line into a feature flag. A
 * flag entered during a run leaves that run's project model unchanged, and a new JVM that creates
 * a project afterwards gets the telephony section. The second test walks through the accepted
 * argument forms: a bare key, key=value, a blank line, an empty value and a leading '-'.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import app.project.tree.ConfigTreeNode;
import core.FeatureFlags;
import core.Project;
import knx.model.params.ModelLoader;

/**
 * The feature entry of the About dialog (Ctrl+Shift+F, and each line of a feature file).
 */
public class AboutDialogTest {
  /**
   * Clears both flags after every test so that a flag set here does not carry into other tests or
   * into a later start.
   */
  @After
  public void forget() {
    FeatureFlags.set("features.telephony", null);
    FeatureFlags.set("test.feature", null);
  }

  private static ConfigTreeNode newProject() {
    Project project = new Project(new ModelLoader("model.xml"));
    project.create();
    return project.getProjectTree().getRootSection();
  }

  /** A start of the program in a new JVM: prints whether a new project has the telephony section, and its size. */
  public static void main(String[] args) {
    // The test reads only the last line of this output, for example "true 12".
    System.out.println(newProject().getSectionMap().containsKey("sectionId.telephony") + " " + Project.getSize());
  }

  @Test
  public void enteredFeatureTakesEffectAtTheNextStart() throws Exception {
    // The telephony section is absent before the flag is entered, which gives the baseline for the
    // child-JVM check.
    assertNull(newProject().getSectionMap().get("sectionId.telephony"));
    assertTrue(AboutDialog.applyFeatureArg("features.telephony"));
    // within this run the code and the model still agree: the file can be written
    assertNull(newProject().getSectionMap().get("sectionId.telephony"));
    assertTrue(Project.getSize() > 0);
    // Runs this class's main in a new JVM with the same java binary and classpath. Passing the
    // same java.util.prefs.userRoot makes the child use this run's user preferences location. Its
    // stderr is inherited so errors show in the test output.
    Process start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), AboutDialogTest.class.getName())
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // All of stdout is read before waitFor, because a child that fills the pipe would block and
    // waitFor would never return.
    String[] lines = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
    assertEquals(0, start.waitFor());
    // Earlier lines may be other output, so only the last is checked: "true" and a positive size
    // with no leading zero. The line is the failure message.
    assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("true [1-9][0-9]*"));
  }

  @Test
  public void featureArgumentForms() {
    // The surrounding spaces are trimmed, and a bare key is stored as "1".
    assertTrue(AboutDialog.applyFeatureArg(" test.feature "));
    assertEquals("1", FeatureFlags.getString("test.feature"));
    // Key and value are trimmed around the first '=', so the value "a=b" keeps its own '='.
    assertTrue(AboutDialog.applyFeatureArg("test.feature = a=b "));
    assertEquals("a=b", FeatureFlags.getString("test.feature"));
    // A blank argument returns false and leaves the earlier value in place.
    assertFalse(AboutDialog.applyFeatureArg("  "));
    assertEquals("a=b", FeatureFlags.getString("test.feature"));
    // An empty value clears the flag to null but still counts as applied.
    assertTrue(AboutDialog.applyFeatureArg("test.feature="));
    assertNull(FeatureFlags.getString("test.feature"));
    // Sets the flag again so that the '-' form has something to clear.
    AboutDialog.applyFeatureArg("test.feature");
    assertTrue(AboutDialog.applyFeatureArg("-test.feature"));
    assertNull(FeatureFlags.getString("test.feature"));
  }
}
