/*
 * Copies a text editor's field value to its item whenever the field's value property changes; an
 * editor without an item ignores the change.
 */
package com.jalrerio.knxview.config.model.params;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TextValueListener implements PropertyChangeListener {
	private TextEditor owner;

	TextValueListener(TextEditor owner) {
		this.owner = owner;
	}

	public final void propertyChange(PropertyChangeEvent e) {
		ParamItem parent;

		parent = owner.parent;
		if (parent != null)
			parent.setValue(owner.editor.getValue(),
					false);
	}
}
