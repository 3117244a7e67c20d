/*
 * Contract for the readers that ConfigFormat.createReader returns, working on ConfigTreeNode
 * trees.
 */
package app.project.xml;

import java.util.Map;

import app.project.tree.ConfigTreeNode;

public interface ConfigReader {
	void populate(ConfigTreeNode node);
	public void extract(ConfigTreeNode node);
	Map toMap();
}
