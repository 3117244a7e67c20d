/*
 * Deletes the selected row of a parameter table after a yes/no confirmation, then moves focus and
 * selection so the table stays usable from the keyboard.
 */
package com.jalrerio.knxview.config.model.params;

import core.Project;
import i18n.Messages;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import app.ui.FileDialogs;

final class DeleteAction extends AbstractAction {
	private TableEditorBase owner;

	DeleteAction(TableEditorBase owner, String name, Icon icon) {
		super(name, icon);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		int row;

		row = owner.table.getSelectedRow();
		// A negative row means nothing is selected, so the action does nothing.
		if (row >= 0) {
			if (FileDialogs.confirmYesNo(Project.getInstance().getMainFrame(),
					Messages.get("item.confirmDelete"))) {
				owner.removeItem(row);
				owner.table.requestFocusInWindow();
				int numrows = owner.table.getModel().getRowCount();

				// keep a row selected when the last one was removed
				if (row >= numrows) {
					ListSelectionModel sm;

					sm = owner.table.getSelectionModel();
					// Clearing first and then adding one interval leaves exactly the new last row
					// selected: with 5 rows, deleting row 4 leaves 4, so row 3 is selected; with
					// no rows left nothing is selected.
					sm.clearSelection();
					if (numrows > 0)
						sm.addSelectionInterval(numrows - 1, numrows - 1);

				}
			}
		}
	}
}
