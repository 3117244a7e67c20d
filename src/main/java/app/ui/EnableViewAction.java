/*
 * Plain Swing action that switches the owner window's views back on by calling setViewsEnabled
 * with true when triggered.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EnableViewAction extends AbstractAction
{


	private MainWindow owner;


	EnableViewAction(MainWindow owner, String name)
	{
		super(name);
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent event)
	{
		this.owner.setViewsEnabled(true);
	}
}
