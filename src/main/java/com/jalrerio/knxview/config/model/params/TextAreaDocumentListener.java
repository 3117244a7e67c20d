/*
 * Pushes the whole text of a text area editor to its item on every insert, removal or attribute
 * change.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextAreaDocumentListener implements DocumentListener {
	private TextAreaEditor owner;

	TextAreaDocumentListener(TextAreaEditor owner) {
		this.owner = owner;
	}

	public final void insertUpdate(DocumentEvent e) {
		notifyChange();
	}

	public final void removeUpdate(DocumentEvent e) {
		notifyChange();
	}

	public final void changedUpdate(DocumentEvent e) {
		notifyChange();
	}

	private void notifyChange() {
		ParamItem parent;

		parent = owner.parent;
		// An editor without an item ignores changes; every update passes the false flag.
		if (parent != null)
			parent.setValue(owner.textArea.getText(), false);
	}
}
