/*
 * A combo box editor for a select item: the combo model takes its entries from the item, and
 * SelectRenderer turns each value into a localised label.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import app.ui.ParamComboModel;

class SelectEditor extends ParameterEditor {
	private JComboBox comboBox;
	private ParamComboModel model = new ParamComboModel();

	public SelectEditor(ParamItem parent) {
		super(parent);
		model.setSource(parent);
		comboBox = new JComboBox();
		comboBox.setRenderer(createRenderer());
		comboBox.setMaximumRowCount(getMaxRowCount());
		comboBox.setModel(model);
	}

	/**
	 * Subclasses may change the visible row count or the renderer; the constructor reads both
	 * once.
	 */
	protected int getMaxRowCount() {
		return 15;
	}

	protected ListCellRenderer createRenderer() {
		return new SelectRenderer(this);
	}

	@Override
	public final JComponent getComponent() {
		return comboBox;
	}

	@Override
	public final void setDisabled(boolean disabled) {
		comboBox.setEnabled(!disabled);
	}
}
