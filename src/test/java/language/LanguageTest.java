package language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.FeatureFlags;
import i18n.Messages;

/**
 * The language chosen in the menu is the one of the next start.
 */
public class LanguageTest {
  private String saved;

  @Before
  public void save() {
    saved = FeatureFlags.getString("ui.language");
  }

  @After
  public void restore() throws Exception {
    FeatureFlags.set("ui.language", saved);
    // Reloads so that later tests don't keep the German bundles.
    newStart();
  }

  /** Forgets the language of this run and loads the bundles as main() does. */
  private static void newStart() throws Exception {
    Field current = Language.class.getDeclaredField("current");
    current.setAccessible(true);
    // Clearing the static field makes the next getCurrent read the stored flag, as a fresh process
    // would.
    current.set(null, null);
    Language.loadBundles();
  }

  @Test
  public void chosenLanguageSurvivesANewStart() throws Exception {
    Language.setCurrent(Language.GERMAN);
    newStart();
    assertSame(Language.GERMAN, Language.getCurrent());
    assertEquals("Datei", Messages.get("menu.file"));

    // An unknown code must fall back to DEFAULT rather than fail.
    FeatureFlags.set("ui.language", "xx");
    newStart();
    assertSame(Language.DEFAULT, Language.getCurrent());
    assertEquals("Archivo", Messages.get("menu.file"));
  }
}
