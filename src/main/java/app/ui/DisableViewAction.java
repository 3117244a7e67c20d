/*
 * Plain Swing action that switches the owner window's views off by calling setViewsEnabled with
 * false when triggered.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisableViewAction extends AbstractAction
{


	private MainWindow owner;


	DisableViewAction(MainWindow owner, String name)
	{
		super(name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewsEnabled(false);
	}
}
