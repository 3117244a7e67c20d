/*
 * Sets the runtime of the owner's current project to mode value 2 whenever the action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class SetRunModeAction extends BaseTreeAction
{


	private MainWindow owner;


	SetRunModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.project.getRuntime().setMode(2);
	}
}
