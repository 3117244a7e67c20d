package com.jalrerio.knxview.config.model.params;

import java.util.ArrayList;

/**
 * The group addresses a communication object is linked to. Its value is the list of groups; a
 * change of links gives it a new list.
 */
public class ParameterLinks extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new LinksEditor(this);
	}

	@Override
	protected final Object defaultValue() {
		return new ArrayList();
	}
}
