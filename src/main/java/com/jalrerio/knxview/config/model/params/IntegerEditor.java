/*
 * Builds an integer input field whose range comes from the parameter's minimum and maximum, and
 * whose optional flag follows the parameter.
 */
package com.jalrerio.knxview.config.model.params;

import knx.model.params.Parameter;

final class IntegerEditor extends TextEditor {
	public IntegerEditor(ParameterNumberInteger parent) {
		super(parent);
	}

	@Override
	protected final widgets.ValueField createComponent(Parameter param) {
		Double minValue = param.getMinimum();
		Double maxValue = param.getMaximum();
		// A missing bound means the full int range; a present one is truncated by intValue, so a
		// minimum of 1.9 gives 1.
		int min = minValue == null ? Integer.MIN_VALUE
				: minValue.intValue();
		int max = maxValue == null ? Integer.MAX_VALUE
				: maxValue.intValue();
		widgets.IntegerField field = new widgets.IntegerField();

		field.setRange(min, max);
		field.setOptional(param.isOptional());
		return field;
	}
}
