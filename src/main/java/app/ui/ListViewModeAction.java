package app.ui;

import java.awt.event.ActionEvent;

final class ListViewModeAction extends BaseTreeAction
{


	private MainWindow owner;


	ListViewModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewMode(ViewModes.LIST);
	}
}
