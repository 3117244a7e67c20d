package app.ui;

import java.awt.event.ActionEvent;

import i18n.Messages;

final class RebootNoticeAction extends BaseTreeAction
{


	private MainWindow owner;


	RebootNoticeAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (MainWindow.isRebootNeeded(this.owner))
		{
			FileDialogs.showInfo(this.owner, Messages.get("mainWindow.rebootNeeded"));
		}
	}
}
