/*
 * Contract for the writers that ConfigFormat.createWriter returns; both methods may throw
 * IOException while writing tree nodes.
 */
package app.project.xml;

import java.io.IOException;

import app.project.tree.ConfigTreeNode;
import app.project.tree.FirmwareVersion;

public interface ConfigWriter {
  void write(ConfigTreeNode node, FirmwareVersion version) throws IOException;
  void writeNode(ConfigTreeNode node) throws IOException;
}
