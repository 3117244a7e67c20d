/*
 * Handles mouse input on the group tree. A popup trigger selects the node under the pointer and
 * shows the menu the main window builds for it, and a double click on a node opens that node for
 * editing.
 */
package app.ui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import app.project.tree.GroupTreeNode;

final class TreeNodeMouseAdapter extends PopupMouseAdapter
{


	private MainWindow owner;


	TreeNodeMouseAdapter(MainWindow owner)
	{
		super();
		this.owner = owner;
	}


	@Override
	protected final void showPopup(MouseEvent event)
	{
		TreePath selectedTreePath;
		selectedTreePath = this.owner.groupTree.getPathForLocation(event.getX(), event.getY());
		// Over empty space the path is null, which clears the selection, and the menu is then
		// built for a null node.
		this.owner.groupTree.setSelectionPath(selectedTreePath);

		GroupTreeNode selectedNode;
		selectedNode = (GroupTreeNode) (selectedTreePath == null ? null : selectedTreePath.getLastPathComponent());

		JPopupMenu menu;

		menu = this.owner.createGroupPopup(selectedNode);
		menu.show(event.getComponent(), event.getX(), event.getY());
	}


	@Override
	protected final void onDoubleClick(MouseEvent event)
	{
		TreePath path;

		// A double click outside any node finds no path and is ignored.
		if ((path = this.owner.groupTree.getPathForLocation(event.getX(), event.getY())) != null)
		{
			this.owner.editGroupNode((GroupTreeNode) path.getLastPathComponent());
		}
	}
}
