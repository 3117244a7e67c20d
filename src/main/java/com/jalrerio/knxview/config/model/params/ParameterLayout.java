package com.jalrerio.knxview.config.model.params;

/**
 * Layout of a page: a select whose options are chosen from their icons.
 */
public class ParameterLayout extends ParameterSelect {
	@Override
	public final ParameterEditor createEditor() {
		return new LayoutEditor(this);
	}
}
