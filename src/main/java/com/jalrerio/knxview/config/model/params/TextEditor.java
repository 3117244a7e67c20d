/*
 * A single-line text editor. Without a format, the field comes from the createComponent hook,
 * which subclasses override; with a format, it is a formatted field. A value listener copies each
 * new value to the item.
 */
package com.jalrerio.knxview.config.model.params;

import knx.model.params.Parameter;
import javax.swing.JComponent;

class TextEditor extends ParameterEditor {
	protected widgets.ValueField editor;

	public TextEditor(ParameterText parent) {
		this(parent, null);
	}

	public TextEditor(ParameterText parent, String format) {
		super(parent);
		// With a format, the parameter's minimum and maximum are read as lengths: a minimum of 2.0
		// and a maximum of 10.0 allow 2 to 10 characters, and absent bounds give 0 and
		// Integer.MAX_VALUE.
		if (format == null)
			editor = createComponent(parent.parameter);
		else {
			Parameter param = parent.parameter;
			Double minValue = param.getMinimum();
			Double maxValue = param.getMaximum();
			int minLength = minValue == null ? 0 : minValue
					.intValue();
			int maxLength = maxValue == null ? Integer.MAX_VALUE
					: maxValue.intValue();

			editor = new widgets.FormattedField(minLength,
					maxLength, format);
		}
		editor.addPropertyChangeListener("value", new TextValueListener(this));
	}

	@Override
	public final JComponent getComponent() {
		return editor;
	}

	/**
	 * Called from the constructor, so overrides run before any subclass fields are set.
	 */
	protected widgets.ValueField createComponent(
			Parameter param) {
		Double maxValue = param.getMaximum();
		// A maximum of 8.0 allows 8 characters.
		int maxLength = maxValue == null ? Integer.MAX_VALUE
				: maxValue.intValue();

		return new widgets.LimitedTextField(maxLength);
	}

	@Override
	public final void setValue(Object value) {
		editor.setValue(value);
	}

	@Override
	public final void setDisabled(boolean disabled) {
		editor.setEnabled(!disabled);
	}
}
