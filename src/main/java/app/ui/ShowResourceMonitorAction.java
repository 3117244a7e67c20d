package app.ui;

import java.awt.event.ActionEvent;

import dialog.ResourceMonitorDialog;

final class ShowResourceMonitorAction extends BaseTreeAction
{


	private MainWindow owner;


	ShowResourceMonitorAction(MainWindow owner, String name)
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
