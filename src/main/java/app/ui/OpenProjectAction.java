/*
 * Opens a project file once the user confirms, chooses a file and the file passes the readability
 * check. A wait cursor is shown during loading. afterOpen runs only when open succeeds, while the
 * cursor reset, title update, tree collapse and reapplying of the current view mode happen in
 * either case.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

import i18n.Messages;

final class OpenProjectAction extends BaseTreeAction
{


	private MainWindow owner;


	OpenProjectAction(MainWindow owner, String name, Icon icon)
	{
		super(owner, name, icon);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		if (FileDialogs.confirmOkCancel(this.owner, Messages.get("mainWindow.open.confirm")))
		{
			File file;

			if ((file = FileDialogs.chooseOpenFile(this.owner, "prj")) != null)
			{
				if (FileDialogs.checkReadable(this.owner, file))
				{
					this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					if (this.owner.project.open(file))
					{
						this.owner.afterOpen(file);
					}
					this.owner.setCursor(Cursor.getDefaultCursor());
					this.owner.updateTitle();

					owner.configTree.setAllExpanded(false);
					owner.groupTree.setAllExpanded(false);
					// Re-applies the mode already stored on the owner, so the views are rebuilt
					// for the newly loaded trees without changing the mode.
					owner.setViewMode(owner.viewMode);
				}
			}
		}
	}
}
