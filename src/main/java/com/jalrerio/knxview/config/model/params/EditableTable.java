/*
 * A table that commits any cell edit still in progress when it is removed from its container, so a
 * typed value is kept rather than dropped.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class EditableTable extends JTable {
	EditableTable(SceneTableEditor sceneTableEditor, TableModel model) {
		super(model);
	}

	@Override
	public final void removeNotify() {
		if (isEditing()) {
			cellEditor.stopCellEditing();
		}
		super.removeNotify();
	}
}
