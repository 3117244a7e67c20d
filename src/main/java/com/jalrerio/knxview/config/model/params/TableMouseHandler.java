/*
 * Mouse handling for parameter tables: a double-click opens the selected item, and the popup
 * trigger selects the row under the pointer before showing the menu.
 */
package com.jalrerio.knxview.config.model.params;

import core.Project;
import java.awt.event.MouseEvent;
import app.ui.PopupMouseAdapter;

final class TableMouseHandler extends PopupMouseAdapter {
	private TableEditorBase owner;

	TableMouseHandler(TableEditorBase owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final void onDoubleClick(MouseEvent e) {
		int row;

		// Uses the current selection, not the clicked point.
		row = owner.table.getSelectedRow();
		if (row >= 0)
			Project.getInstance().openItem(owner.getItemAt(row));
	}

	@Override
	protected final void showPopup(MouseEvent e) {
		int row;

		row = owner.table.rowAtPoint(e.getPoint());
		if (row >= 0)
			owner.table.setRowSelectionInterval(row, row);
		else
			owner.table.clearSelection();
		if (owner.popupMenu == null)
			owner.popupMenu = owner.createPopupMenu();
		// Called before the menu is shown so its actions can follow the new selection.
		owner.onSelectionChanged();
		owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}
