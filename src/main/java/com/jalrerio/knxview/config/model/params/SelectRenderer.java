/*
 * Renders each select value with its option label, looked up by value in the owner item's option
 * map.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import knx.model.params.Option;

final class SelectRenderer extends DefaultListCellRenderer {
	private SelectEditor owner;

	SelectRenderer(SelectEditor owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component renderer;

		renderer = super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		Map options = owner.parent.parameter.getOptionMap();
		Option option = (Option) options.get(value);

		// An option's label key is localised, and a value without an option is localised from its
		// string form. The text is set on this renderer, which is the component the base class
		// returns.
		setText(Messages.get(option != null ? option.getLabel()
				: value == null ? null : value.toString()));
		return renderer;
	}
}
