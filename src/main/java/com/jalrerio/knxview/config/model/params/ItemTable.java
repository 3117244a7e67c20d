/*
 * A JTable for table editors. While it has no rows, it paints the owner's label centred across its
 * width, one row height down.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table of a table editor; while it is empty it shows the editor's label.
 */
final class ItemTable extends JTable {
	private TableEditorBase owner;

	ItemTable(TableEditorBase owner, TableModel model) {
		super(model);
		this.owner = owner;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getRowCount() == 0 && owner.label != null) {
			int width = g.getFontMetrics().stringWidth(owner.label);
			g.setColor(getForeground());
			g.drawString(owner.label, (getWidth() - width) / 2, getRowHeight());
		}
	}

	@Override
	public final void removeNotify() {
		// Stopping the edit commits the value in the cell editor before the table leaves the
		// component hierarchy.
		if (isEditing()) {
			cellEditor.stopCellEditing();
		}
		super.removeNotify();
	}
}
