package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a value that is not edited in the panel.
 */
final class LabelEditor extends ParameterEditor {
	private JLabel label = new JLabel();

	public LabelEditor(ParamItem parent) {
		super(parent);
	}

	@Override
	public final JComponent getComponent() {
		return label;
	}

	@Override
	public final void setValue(Object value) {
		label.setText(value == null ? "" : value.toString());
	}
}
