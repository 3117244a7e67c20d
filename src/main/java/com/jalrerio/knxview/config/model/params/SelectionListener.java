/*
 * Forwards every selection change of a parameter table to its editor's onSelectionChanged,
 * including changes that are still being adjusted.
 */
package com.jalrerio.knxview.config.model.params;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionListener implements ListSelectionListener {
	private TableEditorBase owner;

	SelectionListener(TableEditorBase owner) {
		this.owner = owner;
	}

	public final void valueChanged(ListSelectionEvent e) {
		owner.onSelectionChanged();
	}
}
