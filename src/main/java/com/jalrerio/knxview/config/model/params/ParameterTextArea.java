/*
 * A multi-line text parameter edited by a TextAreaEditor; its value defaults to an empty string.
 */
package com.jalrerio.knxview.config.model.params;

class ParameterTextArea extends ParamItem {
	@Override
	public final ParameterEditor createEditor() {
		return new TextAreaEditor(this);
	}

	@Override
	protected final Object defaultValue() {
		return "";
	}
}
