/*
 * Tree action that asks the owning main window to refresh its trees each time it fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class RefreshAction extends BaseTreeAction
{


	private MainWindow owner;


	RefreshAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.refreshTrees();
	}
}
