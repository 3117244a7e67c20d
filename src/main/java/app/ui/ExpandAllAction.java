/*
 * Tree action that expands the main window's trees by calling setTreesExpanded with true on the
 * owner.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

final class ExpandAllAction extends BaseTreeAction
{


	private MainWindow owner;


	ExpandAllAction(MainWindow owner, String name, Icon icon)
	{
		super(owner, name, icon);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setTreesExpanded(true);
	}
}
