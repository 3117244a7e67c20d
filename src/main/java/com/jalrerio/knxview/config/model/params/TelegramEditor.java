/*
 * A text editor variant that edits a telegram value, taking its fixed-scale and optional flags
 * from the parameter.
 */
package com.jalrerio.knxview.config.model.params;

import knx.model.params.Parameter;

final class TelegramEditor extends TextEditor {
	public TelegramEditor(ParameterTelegram parent) {
		super(parent);
	}

	@Override
	protected final widgets.ValueField createComponent(Parameter param) {
		return new widgets.TelegramField(true,
				param.isFixedScale(), param.isOptional());
	}
}
