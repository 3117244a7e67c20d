/*
 * Tree action that asks the owning main window to save the current project when triggered.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class SaveProjectAction extends BaseTreeAction
{


	private MainWindow owner;


	SaveProjectAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.saveProject();
	}
}
