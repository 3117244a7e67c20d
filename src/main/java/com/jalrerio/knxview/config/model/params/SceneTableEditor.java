/*
 * A scene editor shown as a table of nodes, a take-part flag and an initial value, backed by
 * SceneTableModel reading the scene's state arrays. The value column uses SceneCellEditor around
 * one shared TelegramField. updateColumns removes that column from the view or restores it to
 * match the tree's scenes.editable flag, and refresh calls it on every change.
 */
package com.jalrerio.knxview.config.model.params;

import core.Project;
import i18n.Messages;
import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class SceneTableEditor extends ParameterEditor {
	private DefaultCellEditor cellEditor;
	private TableColumn column;
	private JPanel panel;
	private JTable table;
	private AbstractTableModel model;
	/**
	 * One field instance serves every row being edited; SceneCellEditor reconfigures it for each
	 * row.
	 */
	widgets.TelegramField valueEditor = new widgets.TelegramField(false, true);

	public SceneTableEditor(ParameterScene parent) {
		super(parent);
		String[] columnNames = { Messages.get("column.id.nombre.actuador"),
				Messages.get("column.id.participa.escena"),
				Messages.get("column.id.valor.inicial") };

		model = new SceneTableModel(this, columnNames);

		table = new EditableTable(this, model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(table.getRowHeight() + 2);
		table.getTableHeader().setReorderingAllowed(false);
		// A Swing client property that stops editing when the table loses focus, so values are
		// stored without pressing Enter.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		cellEditor = new SceneCellEditor(this, valueEditor, parent);
		// A single click starts editing a value cell.
		cellEditor.setClickCountToStart(1);
		TableColumnModel tcm = table.getColumnModel();
		// The last column is the value column; it is kept so it can be removed from the column
		// model and added back.
		column = tcm.getColumn(tcm.getColumnCount() - 1);
		column.setCellEditor(cellEditor);
		updateColumns();
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The table is not in a scroll pane, so its header has to be placed in the panel by hand.
		panel.add(table.getTableHeader(), BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEtchedBorder());
	}

	@Override
	public final void refresh(List changedItems) {
		updateColumns();
	}

	// the value column is only shown while scenes are not editable
	private void updateColumns() {
		Boolean editable;
		// The returned Boolean is unboxed, so the tree must hold a value for scenes.editable.
		editable = (Boolean) Project.getInstance().getProjectTree().putProperty(
				"scenes.editable", null, null);
		TableColumnModel tcm = table.getColumnModel();
		int numcols = tcm.getColumnCount();

		// Checking the column count keeps the column from being removed or added twice.
		if (editable && numcols == 3)
			tcm.removeColumn(column);
		else if (!editable && numcols == 2)
			tcm.addColumn(column);
	}

	@Override
	public final JComponent getComponent() {
		return panel;
	}

	@Override
	public final int getSpan() {
		return 3;
	}

}
