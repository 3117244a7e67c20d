/*
 * Creates a resource monitor dialog for the owner's project on first use, keeps it on the owner,
 * and refreshes that same instance every time the action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

import dialog.ResourceMonitorDialog;

final class ShowSettingsAction extends BaseTreeAction
{


	private MainWindow owner;


	ShowSettingsAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (this.owner.resourceMonitor == null)
		{
			this.owner.resourceMonitor = new ResourceMonitorDialog(this.owner.project, this.owner);
		}
		this.owner.resourceMonitor.refresh();
	}
}
