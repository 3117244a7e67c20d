/*
 * A parameter item for a visual separator, edited by a SeparatorEditor.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterSeparator extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new SeparatorEditor(this);
	}
}
