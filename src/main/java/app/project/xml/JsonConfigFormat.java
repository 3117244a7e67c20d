/*
 * JSON flavour of ConfigFormat: maps file ids to short relative names, returns a fixed ASCII
 * signature and builds JSON readers and writers.
 */
package app.project.xml;

import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import com.jalrerio.knxview.config.util.WriterContext;
import core.Project;

final class JsonConfigFormat extends ConfigFormat {

  @Override
  public final String fileName(final int id) {
    // ids are 1-based; id 2 has no file in this format
    switch (id) {
      // fileName(2), or any id other than 1, 3 or 4, falls out of the switch and returns null, so
      // callers get no name for it.
      case 1: return "config.json";
      case 3:  return "addresses.utf8";
      case 4:  return "images/";
    }
    return null;
  }

  @Override
  public final byte[] signature() {
    return signatureBytes;
  }

  @Override
  public final ConfigReader createReader(final InputStream in, final Project project) {
    return new JsonConfigReader(in, project);
  }

  @Override
  public final ConfigWriter createWriter(final Writer out, final WriterContext ctx) {
    return new JsonConfigWriter(out, ctx);
  }

  private static final byte[] signatureBytes = "knxview config".getBytes(Charset.forName("US-ASCII"));

}
