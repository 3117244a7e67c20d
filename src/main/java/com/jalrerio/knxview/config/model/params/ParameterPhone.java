/*
 * A text parameter whose editor is a PhoneEditor; value handling is inherited.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterPhone extends ParameterText {
	@Override
	public ParameterEditor createEditor() {
		return new PhoneEditor(this);
	}
}
