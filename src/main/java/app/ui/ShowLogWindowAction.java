/*
 * Makes the owner's about dialog visible, creating it on first use and storing it on the owner, so
 * it shares one instance with ShowAboutAction.
 */
package app.ui;

import java.awt.event.ActionEvent;

import dialog.AboutDialog;

final class ShowLogWindowAction extends BaseTreeAction
{


	private MainWindow owner;


	ShowLogWindowAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (this.owner.aboutDialog == null)
		{
			this.owner.aboutDialog = new AboutDialog(this.owner);
		}
		this.owner.aboutDialog.setVisible(true);
	}
}
