/*
 * An editor for a layout parameter, shown as a button with the current layout's icon and
 * translated label. Pressing it builds an ordered map from each option that has a registered
 * layout icon to that icon. The map is shown in an EntryDialog four columns wide, titled with the
 * parameter's label. The chosen key is stored only when the dialog is confirmed with a selection.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import app.ui.IconRegistry;
import dialog.EntryDialog;
import knx.model.params.Option;

/**
 * Button with the icon of the current layout; it opens the grid of the layouts to choose from.
 */
final class LayoutEditor extends ParameterEditor implements ActionListener {
	private static final int COLUMNS = 4;
	private JButton button;

	public LayoutEditor(ParameterLayout parent) {
		super(parent);
		button = new JButton();
		button.setHorizontalAlignment(JButton.LEFT);
		button.addActionListener(this);
	}

	@Override
	public final JComponent getComponent() {
		return button;
	}

	@Override
	public final void setValue(Object value) {
		button.setIcon(value == null ? null : IconRegistry.getLayoutIcon((String) value));
		Option option = (Option) parent.parameter.getOptionMap().get(value);
		// If the value is in the option map, the text comes from the option's label key; otherwise
		// the raw value is used as the message key. A null value shows empty text.
		button.setText(value == null ? "" : Messages.get(option != null ? option.getLabel() : (String) value));
	}

	@Override
	public final void setDisabled(boolean disabled) {
		button.setEnabled(!disabled);
	}

	public final void actionPerformed(ActionEvent e) {
		Map entries = new LinkedHashMap();
		for (Iterator iter = parent.getOptions().iterator(); iter.hasNext();) {
			String layout = (String) iter.next();
			Icon icon = IconRegistry.getLayoutIcon(layout);
			if (icon != null)
				entries.put(layout, icon);
		}
		EntryDialog dialog = new EntryDialog((Frame) SwingUtilities.getWindowAncestor(button),
				Messages.get(parent.getLabelKey()), entries, COLUMNS);
		if (dialog.showDialog() && dialog.getSelectedKey() != null)
			parent.setValue(dialog.getSelectedKey());
	}
}
