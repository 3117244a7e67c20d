/*
 * Asks the main window whether a reboot is needed and, only if so, shows an information message;
 * otherwise nothing happens.
 */
package app.ui;

import java.awt.event.ActionEvent;

import i18n.Messages;

final class RebootAction extends BaseTreeAction
{


	private MainWindow owner;


	RebootAction(MainWindow owner, String name)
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
