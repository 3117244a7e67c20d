/*
 * Creates a new project in the owner window, but only after the user confirms with OK; on cancel,
 * create is never called.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import i18n.Messages;

final class NewProjectAction extends BaseTreeAction
{


	private MainWindow owner;


	NewProjectAction(MainWindow owner, String name, Icon icon)
	{
		super(owner, name, icon);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (FileDialogs.confirmOkCancel(this.owner, Messages.get("mainWindow.new.confirm")))
		{
			this.owner.project.create();
		}
	}
}
