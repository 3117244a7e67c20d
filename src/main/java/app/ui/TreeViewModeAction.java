package app.ui;

import java.awt.event.ActionEvent;

final class TreeViewModeAction extends BaseTreeAction
{


	private MainWindow owner;


	TreeViewModeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewMode(ViewModes.TREE);
	}
}
