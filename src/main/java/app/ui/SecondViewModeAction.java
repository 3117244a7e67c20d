/*
 * Tree action that switches the owner window to the LIST view mode each time it fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class SecondViewModeAction extends BaseTreeAction
{


	private MainWindow owner;


	SecondViewModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewMode(ViewModes.LIST);
	}
}
