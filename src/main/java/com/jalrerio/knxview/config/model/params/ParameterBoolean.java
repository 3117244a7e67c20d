/*
 * A boolean parameter edited with a check box; it defaults to false.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterBoolean extends ParamItem {
	@Override
	protected final ParameterEditor createEditor() {
		return new BooleanEditor(this);
	}

	@Override
	protected final Object defaultValue() {
		return Boolean.FALSE;
	}

	/**
	 * Files and older models give booleans as text ("true", "1").
	 */
	@Override
	protected final Object coerce(Object value) {
		if (value instanceof String)
			return Boolean.valueOf(value.equals("true") || value.equals("1"));
		return value;
	}
}
