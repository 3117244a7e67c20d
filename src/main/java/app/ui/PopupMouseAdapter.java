/*
 * Routes mouse events: a press or release marked as a popup trigger goes to showPopup, and a click
 * with a count of exactly two goes to onDoubleClick, which does nothing unless overridden.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards double clicks and popup triggers to subclasses.
 */
public abstract class PopupMouseAdapter extends MouseAdapter
{


	public void mouseClicked(MouseEvent event)
	{
		if (event.getClickCount() == 2)
		{
			this.onDoubleClick(event);
		}
	}


	/**
	 * Presses and releases are both checked because platforms differ in which one is the popup
	 * trigger.
	 */
	public void mousePressed(MouseEvent event)
	{
		this.handlePopup(event);
	}


	public void mouseReleased(MouseEvent event)
	{
		this.handlePopup(event);
	}


	private void handlePopup(MouseEvent event)
	{
		if (event.isPopupTrigger())
		{
			this.showPopup(event);
		}
	}


	protected abstract void showPopup(MouseEvent event);


	protected void onDoubleClick(MouseEvent event)
	{
	}
}
