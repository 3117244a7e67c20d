/*
 * Reacts to tree model changes for the main window. Nodes inserted while the project is not busy
 * are made visible by expanding the configuration or group tree, and removing the currently
 * selected node clears the window's selection. Structure and change events are ignored.
 */
package app.ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;

final class TreeNodeListener implements TreeModelListener
{


	private MainWindow owner;


	TreeNodeListener(MainWindow owner)
	{
		super();
		this.owner = owner;
	}


	public final void treeStructureChanged(TreeModelEvent event)
	{
		// not used
	}


	public final void treeNodesInserted(TreeModelEvent event)
	{
		if (this.owner.project.isBusy() == false)
		{
			ConfigTree tree;
			Object[] children;
			ConfigTreeNode node;
			ConfigTreeNode parent;

			for (int i = 0, k = (children = event.getChildren()).length; i < k; i++)
			{
				// Group nodes are expanded in the group tree, all other nodes in the configuration
				// tree.
				tree = (children[i] instanceof GroupTreeNode ? this.owner.groupTree : this.owner.configTree);
				node = (ConfigTreeNode) children[i];
				parent = (ConfigTreeNode) node.getParent();

				// expand the parent of a leaf, otherwise the node itself
				if (node.isLeaf() && parent != null)
				{
					// JTree.expandPath has no effect on a leaf, so the leaf's parent is expanded
					// to reveal it; a leaf with no parent is passed on unchanged.
					node = parent;
				}
				tree.expandPath(new TreePath(node.getPath()));
			}
		}
	}


	public final void treeNodesChanged(TreeModelEvent event)
	{
		// not used
	}


	public final void treeNodesRemoved(TreeModelEvent event)
	{
		Object[] children;

		for (int i = 0, k = (children = event.getChildren()).length; i < k; i++)
		{
			// Comparison is by identity: only the exact selected instance resets the selection.
			if (children[i] == this.owner.selectedNode)
			{
				this.owner.setSelectedNode(null);
			}
		}
	}
}
