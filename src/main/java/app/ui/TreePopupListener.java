/*
 * Shows the configuration tree's context menu. The node under the pointer is selected first, then
 * the main window builds the menu for that node, or for null when the click hits no node.
 */
package app.ui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import app.project.tree.ConfigTreeNode;

final class TreePopupListener extends PopupMouseAdapter
{


	private MainWindow owner;


	TreePopupListener(MainWindow owner)
	{
		super();
		this.owner = owner;
	}


	@Override
	protected final void showPopup(MouseEvent event)
	{
		TreePath selectedTreePath;

		selectedTreePath = this.owner.configTree.getPathForLocation(event.getX(), event.getY());
		// A null path clears the selection, so the tree never keeps showing a selection the menu
		// does not refer to.
		this.owner.configTree.setSelectionPath(selectedTreePath);

		ConfigTreeNode node;
		node = (selectedTreePath == null ? null : (ConfigTreeNode) selectedTreePath.getLastPathComponent());

		JPopupMenu menu;

		menu = this.owner.createConfigPopup(node);
		menu.show(event.getComponent(), event.getX(), event.getY());
	}
}
