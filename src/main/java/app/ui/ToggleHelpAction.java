/*
 * Toggles the help panel. The action's selected state starts from the ui.help.show flag, and each
 * trigger applies the current selected state to the panel and writes it back to that flag.
 */
package app.ui;

import java.awt.event.ActionEvent;

import core.FeatureFlags;

final class ToggleHelpAction extends BaseTreeAction
{


	private MainWindow owner;


	ToggleHelpAction(MainWindow owner, String name)
	{
		super(owner, name);
		this.owner = owner;
		this.putValue(SELECTED_KEY, Boolean.valueOf(FeatureFlags.isEnabled("ui.help.show")));
	}


	public final void actionPerformed(ActionEvent event)
	{
		// Only Boolean.TRUE counts as selected; a missing or null value hides the panel.
		boolean visible = Boolean.TRUE.equals(this.getValue(SELECTED_KEY));
		this.owner.getHelpPanel().setHelpVisible(visible);
		FeatureFlags.set("ui.help.show", visible);
	}
}
