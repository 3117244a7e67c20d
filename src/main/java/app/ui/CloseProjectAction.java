/*
 * Tree action that asks its owning main window to close the current project each time it fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class CloseProjectAction extends BaseTreeAction
{


	private MainWindow owner;


	CloseProjectAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.closeProject();
	}
}
