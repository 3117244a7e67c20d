/*
 * A parameter shown read-only as a label of its value's text.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterBitSize extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new LabelEditor(this);
	}
}
