/*
 * Opens the editor for the node currently selected in the configuration tree; only that tree is
 * consulted, and with no selection the action does nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class EditSelectedNodeAction extends AbstractAction
{


	private MainWindow owner;


	EditSelectedNodeAction(MainWindow owner, String name, Icon icon)
	{
		super(name, icon);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		TreePath path;

		if ((path = this.owner.configTree.getSelectionPath()) != null)
		{
			// The last component of the selection path is the selected node itself, passed on as a
			// configuration node.
			this.owner.editNode((ConfigTreeNode) path.getLastPathComponent());
		}

	}
}
