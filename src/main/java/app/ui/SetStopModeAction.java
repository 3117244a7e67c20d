/*
 * Sets the runtime of the owner's current project to mode value 3 whenever the action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class SetStopModeAction extends BaseTreeAction
{


	private MainWindow owner;


	SetStopModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.project.getRuntime().setMode(3);
	}
}
