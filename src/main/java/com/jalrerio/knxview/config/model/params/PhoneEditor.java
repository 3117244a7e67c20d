/*
 * A phone number editor: a formatted field that allows a leading plus only when the parameter's
 * format is exactly '+', with its limit taken from the parameter's maximum.
 */
package com.jalrerio.knxview.config.model.params;

import knx.model.params.Parameter;

final class PhoneEditor extends TextEditor {
	public PhoneEditor(ParameterPhone parent) {
		super(parent);
	}

	@Override
	protected final widgets.ValueField createComponent(Parameter param) {
		boolean plus = "+".equals(param.getFormat());
		Double maxValue = param.getMaximum();
		// With no maximum the limit is Integer.MAX_VALUE.
		int max = maxValue == null ? Integer.MAX_VALUE
				: maxValue.intValue();
		boolean optional = param.isOptional();
		return new widgets.FormattedField(optional, plus, max);
	}
}
