/*
 * A text editor variant that shows a password field; unlike TextEditor, it takes no length limit
 * from the parameter.
 */
package com.jalrerio.knxview.config.model.params;

import knx.model.params.Parameter;

final class PasswordEditor extends TextEditor {
	public PasswordEditor(ParameterPassword parent) {
		super(parent);
	}

	@Override
	protected final widgets.ValueField createComponent(Parameter param) {
		return new widgets.PasswordField(4);
	}
}
