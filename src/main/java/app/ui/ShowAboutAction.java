/*
 * Creates the owner's about dialog on first use, stores it on the owner for reuse, and calls
 * refresh on that one instance each time the action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;

import dialog.AboutDialog;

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
		if (this.owner.aboutDialog == null)
		{
			this.owner.aboutDialog = new AboutDialog(this.owner);
		}
		this.owner.aboutDialog.refresh();
	}
}
