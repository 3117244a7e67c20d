/*
 * A text parameter whose editor is a PasswordEditor; value handling is inherited.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterPassword extends ParameterText {
	@Override
	public ParameterEditor createEditor() {
		return new PasswordEditor(this);
	}
}
