/*
 * The cell editor for the initial value column of the scene table, built around the scene editor's
 * shared telegram field.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import app.project.tree.ConfigTreeNode;

final class SceneCellEditor extends DefaultCellEditor {
	private SceneTableEditor owner;
	private ParameterScene scene;

	SceneCellEditor(SceneTableEditor owner, final JTextField textField,
			ParameterScene scene) {
		super(textField);
		this.owner = owner;
		this.scene = scene;
	}

	@Override
	public final Object getCellEditorValue() {
		// The value is read straight from the shared TelegramField, the same field the table
		// editor passed in as the text field.
		return owner.valueEditor.getValue();
	}

	@Override
	public final Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		widgets.TelegramField valueEditor;

		// The base class returns the text field given to the constructor, which SceneTableEditor
		// passes as its TelegramField, so the cast holds.
		valueEditor = (widgets.TelegramField)super.getTableCellEditorComponent(
				table, value, isSelected, row, column);
		ConfigTreeNode node = (ConfigTreeNode) scene.items.get(row);
		valueEditor.setValue(value);
		// The row must index scene.items; each row's node sets how the field edits through its
		// editorType.
		valueEditor.setEditorType((Integer) node.getProperty("editorType"));

		return valueEditor;
	}
}
