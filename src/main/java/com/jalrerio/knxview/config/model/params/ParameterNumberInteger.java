/*
 * An integer parameter using the text handling with an integer editor.
 */
package com.jalrerio.knxview.config.model.params;

public class ParameterNumberInteger extends ParameterText {
	@Override
	public ParameterEditor createEditor() {
		return new IntegerEditor(this);
	}

	@Override
	protected final Object defaultValue() {
		if (parameter.isOptional())
			return null;
		Double min = parameter.getMinimum();
		Double max = parameter.getMaximum();
		// This clamps 0 into the range: min 5 and max 10 give 5, min -3 gives 0, and max -2 gives
		// -2.
		int value = min == null ? 0 : Math.max(min.intValue(), 0);
		return max == null ? value : Math.min(value, max.intValue());
	}

	@Override
	protected final Object coerce(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String && ((String) value).trim().length() > 0)
			return Integer.valueOf(((String) value).trim());
		// Blank text becomes null, and a Number is truncated, so 2.7 becomes 2.
		return value instanceof String ? null : value;
	}
}
