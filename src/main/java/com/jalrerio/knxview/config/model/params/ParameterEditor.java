/*
 * Base for the widgets that edit one parameter item: each editor registers itself as a view of its
 * item, and the hooks below do nothing until a subclass overrides them.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.util.List;

import javax.swing.JComponent;

public abstract class ParameterEditor implements ParameterView {
	protected ParamItem parent;

	/**
	 * A null parent leaves the editor unregistered, and getLabel needs a parent.
	 */
	protected ParameterEditor(ParamItem parent) {
		if (parent != null)
			parent.removeView(this);
		this.parent = parent;
		if (parent != null) {
			parent.addView(this);
		}
	}

	public abstract JComponent getComponent();

	public final String getLabel() {
		String key;

		key = parent.getLabelKey();
		// Items without a label key get a null label instead of a lookup.
		return key == null ? null : Messages.get(key);
	}

	public void setValue(Object value) {
	}

	public void setDisabled(boolean disabled) {
	}

	public void refresh(List changedItems) {
	}

	public int getSpan() {
		return 1;
	}
}
