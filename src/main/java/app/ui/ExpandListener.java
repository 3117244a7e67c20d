/*
 * Vetoes any collapse of the tree's root node so the root stays expanded, while every other node
 * expands and collapses freely.
 */
package app.ui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Keeps the root of a tree expanded.
 */
final class ExpandListener implements TreeWillExpandListener
{


	private ConfigTree tree;


	ExpandListener(ConfigTree tree)
	{
		super();
		this.tree = tree;
	}


	public final void treeWillExpand(TreeExpansionEvent event)
	{
		// expanding is always allowed
	}


	public final void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		// The node is compared by identity with the model's current root.
		if (event.getPath().getLastPathComponent() == this.tree.getModel().getRoot())
		{
			throw new ExpandVetoException(event);
		}
	}
}
