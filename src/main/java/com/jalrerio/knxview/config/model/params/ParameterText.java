/*
 * A plain text parameter edited by a TextEditor; its value defaults to an empty string.
 */
package com.jalrerio.knxview.config.model.params;

class ParameterText extends ParamItem {
	@Override
	public ParameterEditor createEditor() {
		return new TextEditor(this);
	}

	@Override
	protected Object defaultValue() {
		return "";
	}
}
