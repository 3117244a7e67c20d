/*
 * Opens in the project the tree node of the selected row, found through the editor's getItemAt;
 * with no row selected it does nothing.
 */
package com.jalrerio.knxview.config.model.params;

import core.Project;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ViewAction extends AbstractAction {
	private TableEditorBase owner;

	ViewAction(TableEditorBase owner, String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		int row;

		row = owner.table.getSelectedRow();
		if (row >= 0)
			Project.getInstance().openItem(owner.getItemAt(row));
	}
}
