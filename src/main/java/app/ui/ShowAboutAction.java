package app.ui;

import java.awt.event.ActionEvent;

import dialog.AboutWindow;

final class ShowAboutAction extends BaseTreeAction
{


	private MainWindow owner;


	ShowAboutAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (this.owner.aboutWindow == null)
		{
			this.owner.aboutWindow = new AboutWindow(this.owner);
		}
		this.owner.aboutWindow.refresh();
	}
}
