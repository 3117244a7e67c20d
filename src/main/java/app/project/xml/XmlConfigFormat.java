/*
 * XML flavour of ConfigFormat: maps ids 1 to 4 to paths under etc/knxview/config, uses the same
 * ASCII signature text as the JSON format and builds XML readers and writers.
 */
package app.project.xml;

import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import com.jalrerio.knxview.config.util.WriterContext;
import core.Project;

final class XmlConfigFormat extends ConfigFormat {

  @Override
  public final String fileName(final int id) {
    // ids are 1-based
    switch (id) {
      case 1: return "etc/knxview/config/config.xml";
      case 2:  return "etc/knxview/config/addresses.data";
      case 3:  return "etc/knxview/config/addresses.utf8";
      // Id 4 names a directory, hence the trailing slash; any other unmatched id falls through to
      // null.
      case 4:  return "etc/knxview/config/";
    }
    return null;
  }

  @Override
  public final byte[] signature() {
    return signatureBytes;
  }

  @Override
  public final ConfigReader createReader(final InputStream in, final Project project) {
    return new XmlProjectReader(in, project);
  }

  @Override
  public final ConfigWriter createWriter(final Writer out, final WriterContext ctx) {
    return new XmlConfigWriter(out, ctx);
  }

  private static final byte[] signatureBytes = "knxview config".getBytes(Charset.forName("US-ASCII"));

}
