/*
 * A table model over a ParameterScene, with one row per scene node. Each cell is the matching slot
 * of that node's state array: column 0 is the node, 1 the take-part flag and 2 the initial value.
 * Hiding the value column in the view leaves these model indexes unchanged.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.table.AbstractTableModel;
import app.project.tree.ConfigTreeNode;

final class SceneTableModel extends AbstractTableModel {
	private SceneTableEditor owner;
	private String[] columnNames;

	SceneTableModel(SceneTableEditor owner, String[] columnNames) {
		super();
		this.owner = owner;
		this.columnNames = columnNames;
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final int getRowCount() {
		ParameterScene scene;

		scene = (ParameterScene) owner.parent;
		return (scene != null && scene.items != null) ? scene.items.size()
				: 0;
	}

	@Override
	public final Class getColumnClass(int column) {
		// The class is sampled from row 0, so at least one row with non-null values is needed.
		// Numbers map to Object, so the table uses its generic renderer and editor for them.
		Object value = getValueAt(0, column);
		Class cls = value.getClass();

		if (Number.class.isAssignableFrom(cls))
			return Object.class;
		return cls;
	}

	public final Object getValueAt(int row, int col) {
		ParameterScene scene;
		
		scene = (ParameterScene)owner.parent;
		if (scene == null)
			return null;

		ConfigTreeNode node = (ConfigTreeNode) scene.items.get(row);
		Object []state = (Object[])scene.itemStates.get(node);
		return state[col];
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
		ParameterScene scene;

		scene = (ParameterScene)owner.parent;
		if (owner.parent != null) {
			ConfigTreeNode node = (ConfigTreeNode)scene.items.get(row);
			Object []state = (Object[])scene.itemStates.get(node);
			// Writes go straight into the shared state array, and then every row is redrawn.
			state[col] = value;
			fireTableDataChanged();
		}
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		// Only the node column is read-only.
		return col != 0;
	}

	@Override
	public final String getColumnName(int column) {
		return columnNames[column];
	}
}
