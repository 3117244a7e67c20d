/*
 * Writes a built project as JSON, reads it back into the same emptied tree and writes it again,
 * expecting the two texts to be equal. The reader does not restore images: written() records them
 * in a WriterContext, and the test reattaches them to the parameters the reader lists in toMap()
 * before the second write.
 */
package app.project.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.util.WriterContext;
import core.Project;
import core.ProjectFilesTest;

/**
 * The JSON form of a project: written and read back, it gives the same document.
 */
public class JsonConfigFormatTest {

  @BeforeClass
  public static void loadModel() {
    // Reuses the shared loader that buildProject reads.
    ProjectFilesTest.loadModel();
  }

  static String written(Project project, WriterContext context) throws IOException {
    StringWriter out = new StringWriter();
    new JsonConfigFormat().createWriter(out, context)
        .write(project.getProjectTree().getRootSection(), project.getProjectTree().getRequiredVersion());
    return out.toString();
  }

  @Test
  public void jsonFormOpensTheSameProject() throws IOException {
    Project project = ProjectFilesTest.buildProject();
    WriterContext images = new WriterContext();
    String saved = written(project, images);
    // Spot checks that the linked group address and the background image name reach the text.
    assertTrue(saved.contains("\"0/0/1\"") && saved.contains("\"bg1.png\""));
    // reset empties the tree so populate rebuilds it only from the JSON.
    project.getProjectTree().reset();
    ConfigReader reader = new JsonConfigFormat().createReader(
        new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)), project);
    reader.populate(project.getProjectTree().getRootSection());
    for (Iterator i = reader.toMap().entrySet().iterator(); i.hasNext();) {
      // Each map key is an image name; its image comes from the first write's context.
      Map.Entry image = (Map.Entry) i.next();
      ((ParamItem) image.getValue()).setValue(images.getImages().get(image.getKey()));
    }
    assertEquals(saved, written(project, new WriterContext()));
  }
}
