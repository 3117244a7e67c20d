package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

  @Test
  public void enteredFeatureShowsItsSectionAtTheNextStart() {
    assertTrue(AboutDialog.applyFeatureArg("features.telephony"));
    assertNotNull(newProject().getSectionMap().get("sectionId.telephony"));
    assertTrue(AboutDialog.applyFeatureArg("-features.telephony"));
    assertNull(newProject().getSectionMap().get("sectionId.telephony"));
  }

  @Test
  public void featureArgumentForms() {
    assertTrue(AboutDialog.applyFeatureArg(" test.feature "));
    assertEquals("1", FeatureFlags.getString("test.feature"));
    assertTrue(AboutDialog.applyFeatureArg("test.feature = a=b "));
    assertEquals("a=b", FeatureFlags.getString("test.feature"));
    assertFalse(AboutDialog.applyFeatureArg("  "));
    assertEquals("a=b", FeatureFlags.getString("test.feature"));
    assertTrue(AboutDialog.applyFeatureArg("test.feature="));
    assertNull(FeatureFlags.getString("test.feature"));
    AboutDialog.applyFeatureArg("test.feature");
    assertTrue(AboutDialog.applyFeatureArg("-test.feature"));
    assertNull(FeatureFlags.getString("test.feature"));
  }
}
