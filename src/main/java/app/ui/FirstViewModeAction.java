/*
 * Tree action that switches the owner window to the TREE view mode each time it fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class FirstViewModeAction extends BaseTreeAction
{


	private MainWindow owner;


	FirstViewModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewMode(ViewModes.TREE);
	}
}
