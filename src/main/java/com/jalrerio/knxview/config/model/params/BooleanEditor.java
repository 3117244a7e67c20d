/*
 * A check box editor for a boolean parameter. A toggle writes Boolean.TRUE or Boolean.FALSE back
 * to the parameter.
 */
package com.jalrerio.knxview.config.model.params;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

final class BooleanEditor extends ParameterEditor implements ItemListener {
	private JCheckBox checkBox;

	public BooleanEditor(ParameterBoolean parent) {
		super(parent);
		checkBox = new JCheckBox();
		checkBox.addItemListener(this);
	}

	@Override
	public final JComponent getComponent() {
		return checkBox;
	}

	@Override
	public final void setValue(Object value) {
		// Only Boolean.TRUE checks the box. setSelected fires itemStateChanged when the state
		// really changes, so showing a value also writes it back.
		checkBox.setSelected(Boolean.TRUE.equals(value));
	}

	@Override
	public final void setDisabled(boolean disabled) {
		checkBox.setEnabled(!disabled);
	}

	public final void itemStateChanged(ItemEvent e) {
		parent.setValue(Boolean.valueOf(checkBox.isSelected()), false);
	}
}
