/*
 * The editor for separator items: it has no component and reports a span of 0.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;

final class SeparatorEditor extends ParameterEditor {
	public SeparatorEditor(ParamItem parent) {
		super(parent);
	}

	@Override
	public final JComponent getComponent() {
		return null;
	}

	@Override
	public final int getSpan() {
		return 0;
	}
}
