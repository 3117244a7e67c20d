package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import app.project.tree.ConfigTreeNode;

final class SceneCellEditor extends DefaultCellEditor {
	private SceneTableEditor owner;
	private ParameterScene scene;

	SceneCellEditor(SceneTableEditor owner, final JTextField jtf,
			ParameterScene scene) {
		super(jtf);
		this.owner = owner;
		this.scene = scene;
	}

	@Override
	public final Object getCellEditorValue() {
		return owner.valueEditor.getValue();
	}

	@Override
	public final Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		widgets.TelegramField ve;

		ve = (widgets.TelegramField)super.getTableCellEditorComponent(
				table, value, isSelected, row, column);
		ConfigTreeNode node = (ConfigTreeNode) scene.items.get(row);
		ve.setValue(value);
		ve.setEditorType(((Integer) node.getProperty("editorType")).intValue());

		return ve;
	}
}
